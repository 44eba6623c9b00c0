/*
 * Decodes a receipt-scan response made of three required nested parts: the scanned QR data, its
 * program and the resulting transaction. Fields with defaults may be missing from the payload, but
 * fields without one make decoding fail when absent: cardNumber, both program ids and the
 * transaction id.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ScanReceiptResponse(
    val qrData: QrData,
    val program: ReceiptProgram,
    val transaction: Transaction
) {
    /**
     * With no serial-name overrides, the JSON keys must match the property names exactly, so
     * ApiUserId and GCIUserId keep their capitalised keys.
     */
    @Serializable
    data class QrData(
        val walletId: String? = null,
        val ApiUserId: Int? = null,
        val amount: Double? = null,
        val type: String? = null,
        val expiredAt: String? = null,
        val createdAt: String? = null,
        val GCIUserId: Int? = null,
        val qrCode: String? = null,
        val paymentMethod: String? = null,
        val usedAt: String? = null,
        val billNumber: String? = null,
        val items: List<Item>? = null,
        val programId: String? = null,
        val status: String? = null,
        val updatedAt: String? = null,
        val cardNumber: String
    ) {
        /**
         * Every field defaults to null, so an empty object decodes to an Item with all values
         * null.
         */
        @Serializable
        data class Item(
            val itemName: String? = null,
            val quantity: Int? = null,
            val sku: String? = null
        )
    }

    @Serializable
    data class ReceiptProgram(
        val id: Long,
        val balanceName: String? = null,
        val programName: String? = null,
        val programId: String
    )

    /**
     * The helpers only fall back when the first value is null: point 0.0 with amount 50.0 yields
     * 0.0.
     */
    @Serializable
    data class Transaction(
        val id: Long,
        val amount: Double? = null,
        val point: Double? = null,
        val trxNo: String? = null,
        val walletName: String? = null,
        val name: String? = null,
        val trxStatus: String? = null,
        val trxType: String? = null
    ) {
        // Helper to resolve amount based on availability
        val amountOrPoint: Double? get() = point ?: amount
        // Helper to resolve name based on availability
        val nameOrWalletName: String? get() = name ?: walletName
    }
}
