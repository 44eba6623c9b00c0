/*
 * Payment-change body for a subscription number: the channel, a save-card flag, an optional token,
 * and an optional raw JsonElement that is passed through unparsed.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RequestSubscriptionChangePayment(
    val token: String?,
    val element: JsonElement?,
    val channel: String,
    val subscriptionNo: String,
    val saveCard: Boolean,
)
