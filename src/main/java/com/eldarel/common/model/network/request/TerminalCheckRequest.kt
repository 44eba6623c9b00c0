/*
 * Serializable request with two optional identifiers, both of which default to null.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class TerminalCheckRequest(
    val distributionId: String? = null,
    val terminalCode: String? = null
)
