/*
 * Serializable store entry: id decodes to 0 and every other field to null, so a response missing
 * any key still decodes.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreResponse(
    val id: Int = 0,
    val name: String? = null,
    val address: String? = null,
    val location: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val distance: Double? = null,
    val isActive: Boolean? = null,
)
