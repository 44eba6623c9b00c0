/*
 * Key check result: the key, its card number, and a list of payments, each with an optional id and
 * type.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CheckKeyResponse(
    val key: String? = null,
    val cardNumber: String? = null,
    val payments: List<Payment>? = null,
) {
    @Serializable
    data class Payment(
        val id: String? = null,
        val type: String? = null,
    )
}
