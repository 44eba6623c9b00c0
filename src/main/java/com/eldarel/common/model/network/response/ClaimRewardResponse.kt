/*
 * Claim result whose body lists voucher and reward id pairs and is empty when absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ClaimRewardResponse(
    val body: List<Body> = emptyList(),
) {
    @Serializable
    data class Body(
        val voucherId: Int? = null,
        val rewardId: Int? = null,
    )
}
