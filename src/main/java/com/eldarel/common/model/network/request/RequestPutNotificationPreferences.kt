/*
 * Carries the email, push and sms preference values, each as a required string.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class RequestPutNotificationPreferences(
    val email: String,
    val push: String,
    val sms: String,
)
