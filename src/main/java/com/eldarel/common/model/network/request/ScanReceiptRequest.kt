/*
 * Serializable request body; qrCode defaults to null, but cardNumber must be passed.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ScanReceiptRequest(
    val qrCode: String? = null,
    val cardNumber: String?
)
