package com.eldarel.wallet.datasource.model

import kotlinx.serialization.Serializable

/**
 * One balance of a card (points, stamps, wallet money), as the card detail carries it.
 */
@Serializable
class BalanceModel
