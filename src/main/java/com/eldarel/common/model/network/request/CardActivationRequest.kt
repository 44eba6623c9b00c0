/*
 * Activation body that carries the card number, pin and otp, all three required strings.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class CardActivationRequest(
    val cardNumber: String,
    val pin: String,
    val otp: String,
)
