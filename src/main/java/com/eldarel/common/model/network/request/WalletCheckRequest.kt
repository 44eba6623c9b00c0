/*
 * Wallet check body with an optional phone, country code or email, and a required device id and
 * sender type.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class WalletCheckRequest(
    val phoneNumber: String? = null,
    val countryCode: String? = null,
    val email: String? = null,
    val deviceId: String,
    val senderType: String,
)
