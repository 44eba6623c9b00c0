/*
 * Area list wrapper that is empty by default. Each area has a required id and name and an optional
 * post code.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class AreasResponse(
    val data: List<Area> = emptyList(),
) {
    @Serializable
    data class Area(
        val id: Int,
        val name: String,
        val postCode: String? = null,
    )
}
