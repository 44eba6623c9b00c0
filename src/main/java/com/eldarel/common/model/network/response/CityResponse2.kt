/*
 * Wrapper whose data list of city id and name pairs defaults to empty.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CityResponse2(
    val data: List<City> = emptyList(),
) {
    @Serializable
    data class City(
        val id: Int,
        val name: String,
    )
}
