/*
 * Carries a program identifier string and an integer program count.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ReferralHistoriesRequest(
    val program: String,
    val programCount: Int,
)
