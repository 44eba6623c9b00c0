/*
 * Moves the listed wallet ids into a group. MoveTo holds the two group strings, hide and default,
 * for the plain group field.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class MoveGroupRequest(
    val walletIds: List<Long>,
    val group: String,
) {
    enum class MoveTo(val value: String) {
        HIDE("hide"),
        DEFAULT("default"),
    }
}
