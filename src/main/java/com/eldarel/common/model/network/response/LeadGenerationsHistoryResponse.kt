/*
 * Decodes history entries. data is null, not empty, when absent. Each entry requires an id; its
 * customer, store and time may be missing.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class LeadGenerationsHistoryResponse(
    val data: List<Data>? = null,
) {
    @Serializable
    data class Data(
        val id: Int,
        val customerName: String? = null,
        val storeName: String? = null,
        val createdAt: String? = null,
    )
}
