package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** One page of a card's transaction history; pages count from 1. */
@Serializable
class CardTransactionRequest(
    val cardId: Int,
    val page: Int,
    val perPage: Int,
)
