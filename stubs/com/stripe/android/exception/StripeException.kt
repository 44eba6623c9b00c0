// Stand-in for the Stripe SDK's exception base (see com.stripe.android.StripeError), the base of
// the app's own copies of APIException and APIConnectionException.
package com.stripe.android.exception

import com.stripe.android.StripeError

abstract class StripeException(
    val stripeError: StripeError? = null,
    val requestId: String? = null,
    val statusCode: Int = 0,
    cause: Throwable? = null,
    message: String? = stripeError?.message
) : Exception(message, cause)
