package com.eldarel.common.model.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An outside purchase to claim points for: its transaction number and unique code. */
@Serializable
class RequestGetReward(
    @SerialName("transaction_number") val transactionNumber: String,
    @SerialName("unique_code") val uniqueCode: String,
)
