/*
 * Login body where the phone number with its country code, or the email, is optional, while the
 * token, device id and secret are required.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class LoginWalletRequest(
    val phoneNumber: String? = null,
    val countryCode: String? = null,
    val email: String? = null,
    val token: String,
    val deviceId: String,
    val secret: String,
)
