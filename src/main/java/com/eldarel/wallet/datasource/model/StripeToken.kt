package com.eldarel.wallet.datasource.model

import com.eldarel.wallet.datasource.network.model.StripeResponse

/** A Stripe card token: its id and the whole answer. */
data class StripeToken(val id: String?, val response: StripeResponse?)
