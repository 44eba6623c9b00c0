/*
 * Carries the single scanned referral code as a required string.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ScanReferralRequest(
    val code: String,
)
