/*
 * Carries the card id and type as required fields, plus an optional location, tenant and access
 * token.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class RedeemInfoRequest(
    val cardId: String,
    val locationId: String?,
    val tenantId: String?,
    val type: String,
    val accessToken: String?,
)
