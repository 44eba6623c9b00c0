/*
 * Decodes a login result. token is required, so a body without it fails to decode.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class LoginWalletResponse(
    val token: String,
    val singleCard: String? = null,
    val alreadyHasCards: Boolean? = null,
)
