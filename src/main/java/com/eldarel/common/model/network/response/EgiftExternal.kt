/*
 * Holds a single nullable code, which decodes as null when the key is absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class EgiftExternal(
    val code: String? = null,
)
