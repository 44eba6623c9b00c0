package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** What a cashier's QR code stands for: the terminal that shows it and its store. */
@Serializable
data class QRParseResponse(
    val terminalCode: String,
    val storeId: String? = null,
    val storeName: String? = null,
)
