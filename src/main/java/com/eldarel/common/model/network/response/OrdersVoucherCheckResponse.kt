package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** Whether the card's orders take vouchers, and how many of the user's vouchers this order could use. */
@Serializable
data class OrdersVoucherCheckResponse(val allowed: Boolean = false, val available: Int = 0) {
    fun isValid() = allowed
}
