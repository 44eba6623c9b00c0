/*
 * Serializable merchant response: id must be present, while config and defaultLogin default to
 * null.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class MerchantInfoResponse(
    val id: Int,
    val config: Config? = null,
) {
    @Serializable
    data class Config(
        val defaultLogin: String? = null,
    )
}
