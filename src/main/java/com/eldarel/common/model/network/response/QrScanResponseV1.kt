/*
 * Holds a decoded QR scan result in three optional nested parts, each defaulting to null so absent
 * JSON fields still decode.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class QrScanResponseV1(
    val card: Card? = null,
    val program: Program? = null,
    val transaction: Transaction? = null
) {
    @Serializable
    data class Card(
        val cardNumber: String? = null
    )

    @Serializable
    data class Program(
        val programName: String? = null
    )

    @Serializable
    data class Transaction(
        val amount: Double? = null,
        val point: Double? = null,
        val name: String? = null
    ) {
        /**
         * Returns point when it is non-null, otherwise amount. For example, point null with amount
         * 12.5 gives 12.5, and it is null only when both are null.
         */
        val pointOrAmount: Double?
            get() = this.point ?: this.amount
    }
}
