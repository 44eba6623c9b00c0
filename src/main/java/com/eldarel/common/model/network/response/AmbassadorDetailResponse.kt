/*
 * Wraps one Summary and falls back to a default Summary when the key is absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class AmbassadorDetailResponse(
    val summary: Summary = Summary(),
)
