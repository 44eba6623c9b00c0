/*
 * Country list wrapper in which each country needs an id and name, while code has a non-null
 * default.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CountryResponse(
    val data: List<Country> = emptyList(),
) {
    @Serializable
    data class Country(
        val id: Int,
        val name: String,
        val code: String = "",
    )
}
