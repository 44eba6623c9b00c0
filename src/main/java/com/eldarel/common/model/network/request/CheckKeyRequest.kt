/*
 * Carries an optional store id and an optional code for a key check.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class CheckKeyRequest(
    val storeId: String?,
    val code: String?,
)
