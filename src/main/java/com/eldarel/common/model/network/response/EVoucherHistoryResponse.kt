package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class EVoucherHistoryResponse(
    val id: String? = null,
    val date: String? = null,
    val type: String? = null,
    val amount: Double? = null,
    val unit: String? = null,
    val cardProgram: CardProgram? = null,
) {
    /** Rows of one day share a group, under one date header. */
    val groupKey: String?
        get() = date?.take(10)

    @Serializable
    data class CardProgram(
        val programName: String? = null,
    )
}
