// Stand-in for the Stripe Android SDK's client (see StripeError in this folder): it needs Stripe's
// service, so it makes no tokens and every request ends in onError.
package com.stripe.android

import android.content.Context
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token

class Stripe(context: Context, publishableKey: String) {
    fun createCardToken(cardParams: CardParams, callback: ApiResultCallback<Token>) {
        callback.onError(IllegalStateException("The card payment service is not available"))
    }
}
