/*
 * Serializable response whose message and success both default to null when missing.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class MissionActivityInitResponse(
    val message: String? = null,
    val success: Boolean? = null
)
