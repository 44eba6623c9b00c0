/*
 * Decodes a list of notifications that defaults to empty. Each entry requires an id. isReadStatus
 * defaults to false, so an entry without it decodes as unread.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsResponse(
    val data: List<Data> = emptyList(),
) {
    @Serializable
    data class Data(
        val id: Int,
        val title: String? = null,
        val description: String? = null,
        val cta: String? = null,
        val icon: String? = null,
        val date: String? = null,
        val isReadStatus: Boolean = false,
    )
}
