package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreDetailResponse(
    val id: Int? = null,
    val name: String? = null,
    val location: String? = null,
    val distributor: Distributor? = null,
) {
    @Serializable
    data class Distributor(
        val id: Int? = null,
        val name: String? = null,
    )
}
