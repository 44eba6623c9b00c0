package com.eldarel.common.model.remote_config

import kotlinx.serialization.Serializable

/** Remote Config's subscription payments: each payment type with the label to show for it. */
@Serializable
data class PaymentSubscription(val payments: List<Payment>? = null) {
    @Serializable
    data class Payment(val type: String? = null, val label: String? = null)
}
