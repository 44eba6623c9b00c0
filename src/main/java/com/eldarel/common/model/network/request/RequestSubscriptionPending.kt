package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** A subscription to pay for: a new one (with the payment its form opened) or a card's renewal (transactionType), and who pays. */
@Serializable
data class RequestSubscriptionPending(
    val programId: String,
    val cardNo: String?,
    val transactionType: String,
    val subscriptionId: Int?,
    val email: String?,
    val paymentId: String? = null,
)
