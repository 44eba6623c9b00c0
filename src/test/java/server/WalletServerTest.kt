/*
 * Exercises WalletServer's OTP sign-in over real HTTP with OkHttp. Each test starts a fresh
 * server, sets the wallet.baseUrl system property to its base URL, and clears the property
 * afterwards. call prefixes each path with NativeHandler.getBaseUrl(), sends an optional JSON body
 * with the given Authorization header and returns the status code with the parsed JSON object;
 * text reads one field as a string.
 */
package server

import com.eldarel.wallet.common.NativeHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class WalletServerTest {
    private lateinit var server: WalletServer
    private val client = OkHttpClient()

    @Before
    fun start() {
        server = WalletServer().start()
        System.setProperty("wallet.baseUrl", server.baseUrl)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("wallet.baseUrl")
    }

    private fun call(method: String, path: String, auth: String, body: String? = null): Pair<Int, JsonObject> {
        val request = Request.Builder().url(NativeHandler.getBaseUrl() + path).header("Authorization", auth)
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        // The body must parse as a JSON object, so refusals such as 401 must answer with one too;
        // body!! and jsonObject throw otherwise.
        return client.newCall(request).execute().use { it.code to Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    /**
     * Returns the primitive's content, so a boolean field reads as true or false.
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    @Test
    fun otpRegistrationThenLoginGivesTokenForProfile() {
        val basic = NativeHandler.getBasic()
        // Shared JSON fields, spliced between braces into each request body.
        val phone = """"phoneNumber":"81234567","countryCode":"62","deviceId":"dev-1""""
        val (_, otp) = call("POST", "v2/merchant_wallets/otp/request", basic, """{$phone,"senderType":"sms"}""")
        assertEquals("true", otp.text("isNewUser"))
        val secret = otp.text("secret")
        // Reads the real code straight from the store by the secret the request returned.
        val code = server.store.otps.getValue(secret).code

        // A wrong code is counted in the error text the app parses.
        val wrong = if (code == "000000") "111111" else "000000"
        val (status, error) = call("POST", "v2/merchant_wallets/otp/register", basic, """{$phone,"token":"$wrong","secret":"$secret"}""")
        assertEquals(400, status)
        // The message holds the reason, then the attempt count after a semicolon.
        assertEquals("Wrong code;attempt = 1", error.text("message"))

        val (_, login) = call("POST", "v2/merchant_wallets/otp/register", basic, """{$phone,"token":"$code","secret":"$secret"}""")
        val bearer = "Bearer " + login.text("token")
        val (_, profile) = call("GET", "v1/merchant_wallets/profile", bearer)
        assertEquals("81234567", profile.text("phone"))

        assertEquals(401, call("GET", "v1/merchant_wallets/profile", "Bearer not-issued").first)
        // A different Basic value is refused as well.
        assertEquals(401, call("POST", "v2/merchant_wallets/otp/request", "Basic d3Jvbmc6d3Jvbmc=", "{$phone}").first)
    }

    @Test
    fun theFifthWrongCodeLocksTheDevice() {
        val basic = NativeHandler.getBasic()
        val email = """"email":"ann@example.com","deviceId":"dev-2","senderType":"email""""
        val secret = call("POST", "v2/merchant_wallets/otp/request", basic, "{$email}").second.text("secret")
        val wrong = if (server.store.otps.getValue(secret).code == "000000") "111111" else "000000"
        // Five wrong codes on the same secret; only the last message is checked, with count 5.
        val messages = (1..5).map {
            call("POST", "v2/merchant_wallets/otp/register", basic, """{$email,"token":"$wrong","secret":"$secret"}""").second.text("message")
        }

        assertEquals("Wrong code;attempt = 5", messages.last())
        // After the fifth, the device reads as locked, and a new OTP request is refused with 401
        // and code UserLocked.
        assertEquals("true", call("GET", "v1/merchant_wallets/is-locked", basic).second.text("isLocked"))
        val (status, refused) = call("POST", "v2/merchant_wallets/otp/request", basic, "{$email}")
        assertEquals(401, status)
        assertEquals("UserLocked", refused.text("code"))
    }
}
