/*
 * Describes one e-voucher: its code and dates, a set of state flags, and nested records for the
 * merchant, program, master, integration vendor, external codes and the transaction with its
 * store. Every property has a default, so absent keys decode as null or false.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/**
 * Each state flag decodes on its own and defaults to false, so a missing flag reads as not set.
 */
@Serializable
data class EvoucherDetailResponse(
    val id: Int? = null,
    val egiftId: String? = null,
    val code: String? = null,
    val expiredDate: String? = null,
    val redeemedDate: String? = null,
    val redemptionChannel: String? = null,
    val redeemUrl: String? = null,
    val isActive: Boolean = false,
    val isRedeemed: Boolean = false,
    val isVoided: Boolean = false,
    val isSuspended: Boolean = false,
    val isExpired: Boolean = false,
    val isShowExpiredDate: Boolean = false,
    val isDirectRedeem: Boolean = false,
    val isIntegrated: Boolean = false,
    val isExternal: Boolean = false,
    val isAllowShop: Boolean = false,
    val isCallback: Boolean = false,
    val isShoppable: Boolean = false,
    val isDisabled: Boolean = false,
    val merchant: Merchant? = null,
    val program: Program? = null,
    val egiftMaster: EgiftMaster? = null,
    val egiftIntegrationVendor: EgiftIntegrationVendor? = null,
    val egiftExternals: List<EgiftExternal>? = null,
    val transaction: Transaction? = null,
) {
    /**
     * Holds the program's name and its overview text.
     */
    @Serializable
    data class Program(
        val name: String? = null,
        val overview: String? = null,
    )

    /**
     * status is kept as a raw String, so any value the server sends still decodes.
     */
    @Serializable
    data class EgiftIntegrationVendor(
        val url: String? = null,
        val status: String? = null,
    ) {
        /**
         * Has one known value, PROCESSING, whose value string is "processing".
         */
        enum class Status(val value: String) {
            PROCESSING("processing"),
        }
    }

    /**
     * Holds only the merchant's id, as a String.
     */
    @Serializable
    data class Merchant(
        val id: String? = null,
    )

    /**
     * The store's name is reached as transaction?.storeProfile?.name.
     */
    @Serializable
    data class Transaction(
        val code: String? = null,
        val storeProfile: StoreProfile? = null,
    ) {
        /**
         * Holds only the store's name.
         */
        @Serializable
        data class StoreProfile(
            val name: String? = null,
        )
    }
}
