/*
 * Buy-back result with a required numeric id and an optional order carrying a string id.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CreateBuybackResponse(
    val id: Long,
    val order: Order? = null,
) {
    @Serializable
    data class Order(
        val id: String? = null,
    )
}
