package com.eldarel.common.model.remote_config

import kotlinx.serialization.Serializable

/** The subscription payments the merchant takes, from Remote Config, with their labels. */
@Serializable
data class PaymentSubscription(val payments: List<Payment>? = null) {
    @Serializable
    data class Payment(
        val id: String? = null,
        val label: String? = null,
        val isEnabled: Boolean = false,
        val cardNumber: String? = null,
        val type: String? = null
    )
}
