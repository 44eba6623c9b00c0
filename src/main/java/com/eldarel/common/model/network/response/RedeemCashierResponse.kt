package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A payment at a cashier, as booked: its transaction and the balance left. */
@Serializable
data class RedeemCashierResponse(
    val transactionId: String,
    val trxNo: String? = null,
    val amount: Double = 0.0,
    val storeName: String? = null,
    val balance: Double = 0.0,
)
