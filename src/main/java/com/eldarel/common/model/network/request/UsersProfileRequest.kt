package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/**
 * A profile update: only the fields that are set are changed.
 */
@Serializable
data class UsersProfileRequest(
    val countryCode: String? = null,
    val name: String? = null,
    val email: String? = null,
    val sex: String? = null,
    val birthday: String? = null,
    val imageUrl: String? = null,
)
