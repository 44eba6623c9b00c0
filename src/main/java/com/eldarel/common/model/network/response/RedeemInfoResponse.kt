/*
 * Says whether redemption is possible and lists the allowed external payments; both are null when
 * absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class RedeemInfoResponse(
    val redeemable: Boolean? = null,
    val allowedExternalPayments: List<String>? = null,
)
