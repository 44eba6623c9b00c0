/*
 * One row of a card's transaction history, with nested payment, reward, referral, metadata,
 * merchant and order blocks, and details kept as untyped JsonObject entries. groupKey buckets rows
 * by the first ten characters of date, so rows sharing those characters fall into one group. A
 * shorter date is kept whole, and a null date gives a null key.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class CardTransactionResponse(
    val id: String? = null,
    val transactionId: String? = null,
    val date: String? = null,
    val title: String? = null,
    val transactionType: String? = null,
    val amount: Double? = null,
    val valueType: String? = null,
    val isTransfer: Boolean = false,
    val isIncoming: Boolean = false,
    val paymentDetails: List<PaymentDetail>? = null,
    val rewards: List<Reward>? = null,
    val referralUser: ReferralUser? = null,
    val metaData: MetaData? = null,
    val details: List<JsonObject>? = null,
    val merchant: Merchant? = null,
    val order: Order? = null,
) {
    /** Rows of one day share a group, under one date header. */
    val groupKey: String?
        get() = date?.take(10)

    @Serializable
    data class PaymentDetail(
        val paymentType: String? = null,
    )

    @Serializable
    data class Reward(
        val category: String? = null,
        val currency: String? = null,
        val value: Double? = null,
        val aspect: String? = null,
    )

    @Serializable
    data class ReferralUser(
        val name: String? = null,
    )

    @Serializable
    data class MetaData(
        val triggeredInfo: TriggeredInfo? = null,
    )

    /**
     * TriggeredInfo nests itself through next, forming a chain that ends at the first null next.
     */
    @Serializable
    data class TriggeredInfo(
        val name: String? = null,
        val next: TriggeredInfo? = null,
    )

    @Serializable
    data class Merchant(
        val name: String? = null,
    )

    /**
     * Order reference of a row: an order id and a version string, both optional.
     */
    @Serializable
    data class Order(
        val orderId: String? = null,
        val version: String? = null,
    )
}
