package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class WalletCheckResponse(
    /** Empty when no code was sent (see pendingEmail and registerUrl). */
    val secret: String = "",
    val isNewUser: Boolean = false,
    /** Set for a sign-up that waits for the merchant's review: the e-mail that hears when it is ready. */
    val pendingEmail: String? = null,
    /** Set when the merchant signs new users up on its web form: that form's address. */
    val registerUrl: String? = null,
)
