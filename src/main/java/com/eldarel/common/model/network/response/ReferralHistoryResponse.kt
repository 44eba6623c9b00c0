package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A friend who joined with the user's referral: their name, card and when they joined. */
@Serializable
data class ReferralHistoryResponse(
    val name: String? = null,
    val cardNumber: String? = null,
    val createdAt: String? = null,
)
