// Stand-in for the Stripe SDK's card-declined exception (see com.stripe.android.StripeError);
// the app's APIException copies from it.
package com.stripe.android.exception

import com.stripe.android.StripeError

class CardException(
    stripeError: StripeError,
    requestId: String? = null,
    statusCode: Int = 0
) : StripeException(stripeError, requestId, statusCode)
