package com.eldarel.wallet.datasource.network.model

import kotlinx.serialization.Serializable

/** Stripe's answer to a card token request. */
@Serializable
data class StripeResponse(val id: String? = null)
