package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A cashier terminal found by its code: the store it stands in. */
@Serializable
data class TerminalCheckResponse(
    val terminalCode: String,
    val storeId: String? = null,
    val storeName: String? = null,
)
