/*
 * Holds a reward's transaction amount and unit, reached as transaction?.amount and
 * transaction?.unit.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ResponseGetReward(
    val transaction: Transaction? = null,
) {
    @Serializable
    data class Transaction(
        val amount: Double? = null,
        val unit: String? = null,
    )
}
