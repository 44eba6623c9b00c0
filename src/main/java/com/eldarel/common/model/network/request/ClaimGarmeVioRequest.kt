/*
 * Carries a required card number and an integer reward id for a claim.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ClaimGarmeVioRequest(val cardNumber: String, val rewardId: Int)
