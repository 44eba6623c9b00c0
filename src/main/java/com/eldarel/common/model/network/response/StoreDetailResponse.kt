package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreDetailResponse(
    val id: Int? = null,
    val name: String? = null,
    val address: String? = null,
    val location: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val distance: Double? = null,
    val isActive: Boolean = true,
    val distributor: Distributor? = null,
) {
    /** The store's position as a map query takes it: "latitude,longitude", or empty when either is unknown. */
    val latLng: String get() = if (latitude != null && longitude != null) "$latitude,$longitude" else ""

    /** The store list's search: the query appears in the store's name or address, in any case. */
    fun matches(query: String): Boolean =
        listOfNotNull(name, address).any { it.contains(query, ignoreCase = true) }

    @Serializable
    data class Distributor(
        val id: Int? = null,
        val name: String? = null,
        val code: String? = null,
    )
}
