/*
 * Serializable suburb list: an absent data key decodes empty, but each suburb requires id and
 * name.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class SuburbResponse(
    val data: List<Suburb> = emptyList(),
) {
    @Serializable
    data class Suburb(
        val id: Int,
        val name: String,
    )
}
