package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class CardListResponse(
    val walletId: Long,
    val number: String,
    val status: String? = null,
    val group: String? = null,
    val program: Program? = null,
) {
    @Serializable
    class Program(
        val name: String? = null,
        val balanceName: String? = null,
    )
}
