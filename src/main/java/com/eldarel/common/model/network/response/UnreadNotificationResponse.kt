/*
 * Serializable count of unread notifications, decoding to 0 when the server leaves it out.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class UnreadNotificationResponse(
    val count: Int = 0,
)
