package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable
import model.BankAccount

/** A card's buy-back: the least and most it may sell back now, the owner's bank accounts and contact. */
@Serializable
data class BuybackInfoResponse(
    val minAmount: Double = 0.0,
    val maxAmount: Double = 0.0,
    val accounts: List<BankAccount> = emptyList(),
    val phone: String? = null,
    val email: String? = null,
)
