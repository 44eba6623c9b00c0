package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** An e-voucher of a card, as the card's voucher list (cards/egiftlist) gives it. */
@Serializable
data class CardVoucherResponse(
    val id: Int,
    val walletId: Long? = null,
    val voucherNumber: String,
    val egiftId: String,
    val title: String? = null,
    val status: String? = null,
    val isExpired: Boolean = false,
    val expiredDate: String? = null,
    val redeemedDate: String? = null,
    val program: Program? = null,
) {
    @Serializable
    data class Program(val name: String? = null)
}
