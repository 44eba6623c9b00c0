package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** One card transaction: its type, points (in or out), the balance after it and its store. */
@Serializable
data class TransactionHistoryDetailResponse(
    val id: String? = null,
    val transactionId: String? = null,
    val date: String? = null,
    val title: String? = null,
    val transactionType: String? = null,
    val amount: Double? = null,
    val valueType: String? = null,
    val isIncoming: Boolean = false,
    val balance: Double? = null,
    val merchant: Merchant? = null,
    val rating: Int? = null,
) {
    @Serializable
    data class Merchant(val name: String? = null)
}
