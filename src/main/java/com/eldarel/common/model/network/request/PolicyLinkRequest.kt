/*
 * Carries two optional key strings, firstKey and secondKey.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class PolicyLinkRequest(
    val firstKey: String?,
    val secondKey: String?,
)
