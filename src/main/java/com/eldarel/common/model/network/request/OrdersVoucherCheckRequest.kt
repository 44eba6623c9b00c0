package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** Whether a card's orders take vouchers. */
@Serializable
data class OrdersVoucherCheckRequest(val cardNumber: String)
