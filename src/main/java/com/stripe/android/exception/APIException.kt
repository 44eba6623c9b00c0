/*
 * A StripeException for API failures, created in three ways that all feed the same base fields.
 * The internal constructor takes every field and, when no message is given, uses the StripeError's
 * message. The public one wraps any Exception with status 0 and no error or request id, and create
 * copies a CardException's details while keeping it as the cause.
 */
package com.stripe.android.exception

import com.stripe.android.StripeError

class APIException : StripeException {
    /**
     * The default message is evaluated from stripeError, so a null error with no explicit message
     * gives a null message.
     */
    internal constructor(
        stripeError: StripeError? = null,
        requestId: String? = null,
        statusCode: Int = 0,
        message: String? = stripeError?.message,
        cause: Throwable? = null
    ) : super(
        stripeError = stripeError,
        requestId = requestId,
        statusCode = statusCode,
        message = message,
        cause = cause
    )

    constructor(exception: Exception) : this(
        stripeError = null,
        requestId = null,
        statusCode = 0,
        message = exception.message,
        cause = exception
    )

    companion object {
        // Keeps the card error's StripeError, request id and status code so callers see the same
        // details.
        internal fun create(e: CardException): APIException {
            return APIException(
                stripeError = e.stripeError,
                requestId = e.requestId,
                statusCode = e.statusCode,
                cause = e,
                message = e.message
            )
        }
    }
}
