package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** An item a franchisee sells; stock null is unlimited. */
@Serializable
class ItemAmbassadorResponse(
    val id: Int,
    val name: String,
    val images: List<String> = emptyList(),
    val price: Double? = null,
    val salePrice: Double? = null,
    val reward: String? = null,
    val friendReward: String? = null,
    val discount: String? = null,
    val description: String? = null,
    val tnc: String? = null,
    val stock: Int? = null,
    val isOnline: Boolean = true,
)
