/*
 * Buy-back body with the required card id and fee, plus an optional bank account, contact details
 * and image path.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class BuybackRequest(
    val cardId: String,
    val fee: Double,
    val accountName: String?,
    val accountNumber: String?,
    val accountHolder: String?,
    val phone: String?,
    val email: String?,
    val imagePath: String?,
)
