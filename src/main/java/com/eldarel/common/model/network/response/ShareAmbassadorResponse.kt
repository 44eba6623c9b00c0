/*
 * Holds share content: a message, a link and an image URL, all nullable.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ShareAmbassadorResponse(
    val message: String? = null,
    val link: String? = null,
    val imageUrl: String? = null,
)
