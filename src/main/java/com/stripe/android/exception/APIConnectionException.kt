package com.stripe.android.exception

import java.io.IOException

/**
 * `APIConnectionException` is thrown when a problem occurred while communicating with the
 * Stripe API.
 *
 * @param message the exception error message
 * @param cause the exception cause
 */
class APIConnectionException(
    message: String? = null,
    cause: Throwable? = null
) : StripeException(message = message, cause = cause) {

    companion object {
        /**
         * A null or blank url is dropped, so the message names just "Stripe"; a url "x" yields
         * "Stripe (x)".
         */
        internal fun create(
            e: IOException,
            url: String? = null
        ): APIConnectionException {
            return APIConnectionException(
                "IOException during API request to " +
                    listOfNotNull(
                        "Stripe",
                        url?.takeUnless { it.isBlank() }?.let { "($it)" }
                    ).joinToString(" ") +
                    ": ${e.message}. " +
                    "Please check your internet connection and try again." +
                    " If this problem persists, you should check Stripe's service " +
                    "status at https://twitter.com/stripestatus, " +
                    "or let us know at support@stripe.com.",
                e
            )
        }
    }
}
