package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class VoucherListResponse(
    val id: Long,
    val walletId: Long,
    val voucherNumber: String,
    val egiftId: String,
    val title: String? = null,
    val status: String? = null,
    val group: String? = null,
    val expiredDate: String? = null,
) {
    @Serializable
    class Egift
}
