package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class QrScanRequest(
    val qrCode: String,
    val cardNumber: String?,
)
