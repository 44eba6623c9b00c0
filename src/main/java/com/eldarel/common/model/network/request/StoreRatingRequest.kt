package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** A transaction's store rated from 1 to 5 stars. */
@Serializable
data class StoreRatingRequest(
    val transactionId: String,
    val rating: Int,
)
