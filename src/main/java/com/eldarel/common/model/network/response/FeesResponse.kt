package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class FeesResponse(
    val id: Int? = null,
    val name: String? = null,
    val amount: Double? = null,
    val type: String? = null,
    val code: String? = null,
    val description: String? = null,
)
