/*
 * Serializable voucher of a wallet: id, walletId, voucherNumber and egiftId must be present, while
 * every other field decodes to null. Dates stay as the strings sent, money fields are doubles, and
 * egiftList holds one optional expiry per e-gift.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class VoucherListResponse(
    val id: Long,
    val walletId: Long,
    val voucherNumber: String,
    val egiftId: String,
    val title: String? = null,
    val type: String? = null,
    val status: String? = null,
    val group: String? = null,
    val expiredDate: String? = null,
    val redeemedDate: String? = null,
    val amount: Double? = null,
    val imageUrl: String? = null,
    val maxDiscount: Double? = null,
    val minTransaction: Double? = null,
    val merchantName: String? = null,
    val totalEgift: Int? = null,
    val egiftList: List<Egift>? = null,
) {
    /** One e-gift of a stacked voucher. */
    @Serializable
    class Egift(val expiredDate: String? = null)
}
