/*
 * Decodes the result of scanning a referral code: a success flag and the matched card's number,
 * each nullable.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ScanReferralCodeResponse(
    val success: Boolean? = null,
    val card: Card? = null,
) {
    @Serializable
    data class Card(
        val cardNumber: String? = null,
    )
}
