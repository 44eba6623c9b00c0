package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A category of a program's catalog; type names its kind ("Buy back", "e-voucher", ...). */
@Serializable
class CategoriesResponse(
    val id: Int = 0,
    val name: String? = null,
    val type: String? = null,
    val position: Int = 0
)
