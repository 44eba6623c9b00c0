/*
 * Decodes a list of lead-generation items. In each item, id and name are required, and price is a
 * Long that defaults to 0.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class LeadGenerationItemListResponse(val data: List<Item> = emptyList()) {
    @Serializable
    data class Item(val id: Int, val name: String, val reward: String? = null, val price: Long = 0)
}
