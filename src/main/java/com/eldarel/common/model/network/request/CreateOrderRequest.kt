package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/**
 * An order of a card's catalog items: its lines, where and how it ships, the voucher used, the
 * checkout's answers (or a point exchange's partner member), and how it is paid (the card's balance, an outside method, or both).
 */
@Serializable
data class CreateOrderRequest(
    val cardNumber: String,
    val items: List<Line>,
    val addressId: Int? = null,
    val shippingMethodId: Int? = null,
    val voucherId: Int? = null,
    val email: String? = null,
    val recipientName: String? = null,
    val recipientPhone: String? = null,
    val customFields: Map<String, String>? = null,
    val payments: List<PaymentLine> = emptyList(),
    val memberId: String? = null,
) {
    @Serializable
    data class Line(val id: Int, val variantId: Int? = null, val quantity: Int, val amount: Double? = null)

    /** A payment source: "point" (the card's balance, its points unless named) or an outside method's code, with the amount it pays. */
    @Serializable
    data class PaymentLine(val method: String, val amount: Double, val balance: String? = null)
}
