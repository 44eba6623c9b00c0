/*
 * Models an all-optional JSON error body decoded with kotlinx.serialization and reduces it to one
 * display string.
 */
package com.eldarel.wallet.datasource.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val message: String? = null,
    val error_description: String? = null,
    val error: Error? = null,
    val title: String? = null,
    @SerialName("code") val errorCode: String? = null,
) {

    @Serializable
    data class Error(
        val system: Message? = null,
        val user: Message? = null,
    )

    @Serializable
    data class Message(
        val message: String? = null,
    )

    // Picks the system or user error message, falling back to the top-level message.
    fun getDisplayMessage(expand: Boolean = false): String? {
        /**
         * expand=true reads only the system message and false only the user one; neither falls
         * back to the other, so with expand=true and just a user message the top-level message is
         * returned.
         */
        if (expand) {
            error?.system?.message?.let {
                return it
            }
        } else {
            error?.user?.message?.let {
                return it
            }
        }

        /**
         * May still be null; error_description, title and errorCode are never consulted.
         */
        return message
    }
}
