/*
 * Serializable task-submission result: a success flag and a message, both nullable.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class SubmitTaskResponse(
    val success: Boolean? = null,
    val message: String? = null,
)
