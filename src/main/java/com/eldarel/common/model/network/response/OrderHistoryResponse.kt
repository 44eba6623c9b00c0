package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/**
 * One order with its items, payments, the e-vouchers it issued and its store rating; what its
 * checkout added (shipping by its method, the fees) and took off (a voucher's discount).
 */
@Serializable
data class OrderHistoryResponse(
    val id: String? = null,
    val orderNo: String? = null,
    val transactionId: String? = null,
    val transactionType: String? = null,
    val status: String? = null,
    val amount: Double? = null,
    val createdAt: String? = null,
    val merchantName: String? = null,
    val items: List<Item>? = null,
    val payments: List<Payment>? = null,
    val vouchers: List<Voucher>? = null,
    val rating: Int? = null,
    val shippingFee: Double? = null,
    val shippingMethod: String? = null,
    val fee: Double? = null,
    val discount: Double? = null,
) {
    @Serializable
    data class Item(
        val name: String? = null,
        val type: String? = null,
        val price: Double? = null,
        val amount: Double? = null,
        val quantity: Int = 0,
    )

    @Serializable
    data class Payment(
        val type: String? = null,
        val label: String? = null,
        val amount: Double? = null,
    )

    @Serializable
    data class Voucher(
        val id: Int? = null,
        val voucherNumber: String? = null,
    )
}
