/*
 * Serializable store record for a shop: only id is required, and every other field decodes to null
 * when absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreByShopResponse(
    val id: Int,
    val name: String? = null,
    val address: String? = null,
    val isOpen: Boolean? = null,
    val image: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
)
