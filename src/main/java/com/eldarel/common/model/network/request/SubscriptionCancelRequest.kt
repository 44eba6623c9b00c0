/*
 * Serializable request body holding a single card number, serialized under the name card_no.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionCancelRequest(
    @SerialName("card_no")
    val cardNo: String
)
