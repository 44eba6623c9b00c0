/*
 * Holds notification preferences for email, push and SMS. Each channel leads to a campaign
 * frequency string, as in email?.campaign?.frequency.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/**
 * Each channel is null when the body omits it.
 */
@Serializable
data class NotificationPreferencesResponse(
    val email: Channel? = null,
    val push: Channel? = null,
    val sms: Channel? = null,
) {
    @Serializable
    data class Channel(val campaign: Campaign? = null)

    @Serializable
    data class Campaign(val frequency: String? = null)
}
