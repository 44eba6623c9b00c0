/*
 * Carries the card id, the card number and the pin, all three required strings.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ChangePinRequest(
    val cardId: String,
    val cardNumber: String,
    val pin: String,
)
