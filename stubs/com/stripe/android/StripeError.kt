// Stand-in for the Stripe Android SDK's error model (com.stripe:stripe-android), a payment SDK
// that is not brought in: it needs Stripe's service and newer AndroidX than this build uses, and
// the app keeps its own copies of two of its exception classes. Only the message is read.
package com.stripe.android

data class StripeError(val message: String? = null)
