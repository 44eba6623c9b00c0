/*
 * A city with a required id and name and an optional nested province.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CityResponse(
    val id: Int,
    val name: String,
    val province: ProvinceResponse.Province? = null,
)
