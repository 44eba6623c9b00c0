// Stand-in for the Stripe Android SDK's card token (see com.stripe.android.Stripe).
package com.stripe.android.model

class Token(val id: String)
