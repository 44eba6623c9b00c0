/*
 * Decodes a list of provinces. Each province needs both an id and a name, or decoding fails.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ProvinceResponse(
    val data: List<Province> = emptyList(),
) {
    @Serializable
    data class Province(
        val id: Int,
        val name: String,
    )
}
