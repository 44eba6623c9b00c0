/*
 * Holds three referral counts, and each one decodes to zero when its key is absent.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ReferralCountResponse(
    val pending: Int = 0,
    val registered: Int = 0,
    val purchase: Int = 0,
)
