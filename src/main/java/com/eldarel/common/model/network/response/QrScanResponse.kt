/*
 * Models a JSON response body decoded with kotlinx.serialization into nested data classes, where
 * Data holds optional card, program, QR, reward and transaction objects. Every property has a null
 * default, so a missing key decodes to null instead of causing a missing-field error.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because success is nullable, a body without it yields null, which callers must treat separately
 * from false.
 */
@Serializable
data class QrScanResponse(
    val data: Data? = null,
    val message: String? = null,
    val success: Boolean? = null
) {
    @Serializable
    data class Data(
        val card: Card? = null,
        val program: Program? = null,
        val qrData: QrData? = null,
        val reward: Reward? = null,
        val transaction: Transaction? = null
    ) {
        @Serializable
        data class Card(
            val cardNumber: String? = null,
            val id: String? = null,
            val programName: String? = null
        )

        @Serializable
        data class Program(
            val balanceName: String? = null,
            val id: String? = null,
            val programId: String? = null,
            val programName: String? = null
        )

        /**
         * Only the three annotated properties read capitalised JSON keys; every other key must
         * match its property name exactly. Here amount decodes as Int, so a fractional JSON number
         * fails to decode.
         */
        @Serializable
        data class QrData(
            val amount: Int? = null,
            @SerialName("ApiUserId")
            val apiUserId: Int? = null,
            val cardNumber: String? = null,
            val description: String? = null,
            val expiredAt: String? = null,
            @SerialName("GCIUserId")
            val gCIUserId: Int? = null,
            val id: String? = null,
            val phone: String? = null,
            val programId: String? = null,
            val qrCode: String? = null,
            val status: String? = null,
            val type: String? = null,
            @SerialName("UniqueQrBatchId")
            val uniqueQrBatchId: Int? = null,
            val usedAt: String? = null,
            val walletId: String? = null
        )

        @Serializable
        data class Reward(
            val egiftName: String? = null,
            val egiftNumber: String? = null,
            val mId: String? = null,
            val merchantName: String? = null
        )

        /**
         * Unlike QrData.amount, amount and point are Double, so fractional values decode.
         */
        @Serializable
        data class Transaction(
            val amount: Double? = null,
            val id: String? = null,
            val point: Double? = null,
            val trxNo: String? = null,
            val trxStatus: String? = null,
            val trxType: String? = null,
            val name: String? = null,
        )
    }
}
