/*
 * Decodes the result of posting an open-membership form. success defaults to false, so a body
 * without it reads as not successful. params carries the card detail and the wallet id.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class PostFormOpemMembershipResponse(
    val success: Boolean = false,
    val message: String? = null,
    val params: Params? = null,
) {
    @Serializable
    data class Params(
        val cardDetail: String? = null,
        val walletId: Long? = null,
    )
}
