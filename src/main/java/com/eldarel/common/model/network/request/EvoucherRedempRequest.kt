/*
 * Voucher redemption body: the voucher number, egift id and cashier code are required, while the
 * invoice number and amount are optional strings.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class EvoucherRedempRequest(
    val voucherNumber: String,
    val egiftId: String,
    val cashierCode: String,
    val invoiceNumber: String? = null,
    val amount: String? = null,
)
