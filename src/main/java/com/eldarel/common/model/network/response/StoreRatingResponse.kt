/*
 * Serializable rating of a transaction; both fields decode to null when absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class StoreRatingResponse(
    val transactionId: String? = null,
    val rating: Int? = null,
)
