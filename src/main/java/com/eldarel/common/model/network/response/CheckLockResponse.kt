/*
 * Lock state with a title and message; it reads as unlocked when the flag is absent.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class CheckLockResponse(
    val isLocked: Boolean = false,
    val title: String? = null,
    val message: String? = null,
)
