package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class WalletCheckResponse(
    val secret: String,
    val isNewUser: Boolean = false,
)
