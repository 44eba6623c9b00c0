/*
 * Carries a required QR code string and an optional uid.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class QRParseRequest(
    val qrCode: String,
    val uid: String?,
)
