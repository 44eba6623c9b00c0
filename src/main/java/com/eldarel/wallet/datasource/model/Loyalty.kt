package com.eldarel.wallet.datasource.model

import kotlinx.serialization.Serializable

/**
 * A card's loyalty summary, as the card detail carries it.
 */
@Serializable
class Loyalty
