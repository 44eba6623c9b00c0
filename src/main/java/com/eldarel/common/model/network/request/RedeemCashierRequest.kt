package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** Paying an amount at a cashier's terminal from one of the card's balances. */
@Serializable
data class RedeemCashierRequest(
    val cardNumber: String,
    val terminalCode: String,
    val balanceName: String?,
    val amount: Double,
)
