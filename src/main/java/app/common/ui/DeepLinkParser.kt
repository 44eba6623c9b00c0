/*
 * Sorts an incoming link into a referral code, a register code, a plain URL or other input. Only
 * http or https links whose host is in the allow list are searched for a code, and every other
 * http link becomes a UrlResult.
 */
package app.common.ui

import java.net.URI
import java.net.URISyntaxException

object DeepLinkParser {
    private val allowedHosts = listOf(
        "merchant-link.shop.example",
        "membership.example",
        "www.signup.example",
    )

    fun parseDeepLink(input: String): ParseResult {
        if (input.startsWith("http")) {
            // A malformed URI gives a null host, which falls through to UrlResult.
            val host = try { URI(input).host } catch (e: URISyntaxException) { null }
            if (host != null && allowedHosts.any { host.equals(it, ignoreCase = true) }) {
                val parts = input.split("/").filter { it.isNotBlank() }
                if (parts.size > 2) {
                    val code = parts.last()
                    val segment = parts[parts.size - 2]
                    when {
                        segment.equals("referral", ignoreCase = true) -> return ParseResult.ReferralResult(code)
                        segment.equals("register", ignoreCase = true) -> return ParseResult.RegisterResult(code)
                    }
                }
            }
            return ParseResult.UrlResult(input)
        }

        return ParseResult.OtherResult(input)
    }

    sealed class ParseResult {
        class ReferralResult(val code: String) : ParseResult()
        class RegisterResult(val code: String) : ParseResult()
        class UrlResult(val url: String) : ParseResult()
        class OtherResult(input: String) : ParseResult()
    }
}
