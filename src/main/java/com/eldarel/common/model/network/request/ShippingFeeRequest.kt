package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** The card's order lines to ship to a city. */
@Serializable
data class ShippingFeeRequest(val cardNumber: String, val items: List<CreateOrderRequest.Line>)
