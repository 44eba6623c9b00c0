package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** The user's vouchers for a card's order of these lines, found by a keyword. */
@Serializable
data class OrdersVoucherListRequest(val cardNumber: String, val items: List<CreateOrderRequest.Line>, val keyword: String? = null)
