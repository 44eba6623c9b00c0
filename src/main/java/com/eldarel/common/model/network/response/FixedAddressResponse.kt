package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** The one address a card's orders ship to (the merchant's): the recipient is given at checkout. */
@Serializable
data class FixedAddressResponse(
    val id: Int,
    val address: String? = null,
    val city: String? = null,
    val cityId: Int = 0,
)
