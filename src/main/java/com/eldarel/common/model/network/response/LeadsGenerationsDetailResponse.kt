package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class LeadsGenerationsDetailResponse(
    val data: Data? = null,
) {
    @Serializable
    data class Data(
        val storeName: String? = null,
        val imageUrl: String? = null,
        val categories: List<Category>? = null,
    ) {
        @Serializable
        data class Category(
            val id: Int? = null,
            val title: String? = null,
        )
    }
}
