/*
 * Serializable user profile: id is the only required field, unreadCount decodes to 0 when absent,
 * and every other detail, such as birthday or sex, is a nullable string.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileResponse(
    val id: Int,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val birthday: String? = null,
    val occupation: String? = null,
    val city: String? = null,
    val address: String? = null,
    val imageUrl: String? = null,
    val sex: String? = null,
    val countryCode: String? = null,
    val unreadCount: Int = 0,
    val language: String? = null,
)
