/*
 * One card in a card list, where walletId and number are required. The flag defaults treat the
 * program and merchant as active and the card as unregistered, unexpired and with its balance
 * shown, and the balance defaults to 0.0.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class CardListResponse(
    val walletId: Long,
    val number: String,
    val status: String? = null,
    val group: String? = null,
    val isExpired: Boolean = false,
    val expiredAt: String? = null,
    val balance: Double = 0.0,
    val image: String? = null,
    val isRegister: Boolean = false,
    val isProgramActive: Boolean = true,
    val isMerchantActive: Boolean = true,
    val isBalanceHide: Boolean = false,
    val program: Program? = null,
) {
    /**
     * Display data of the card's program, all optional: its names, its icon and two colours, all
     * as strings.
     */
    @Serializable
    class Program(
        val name: String? = null,
        val type: String? = null,
        val brand: String? = null,
        val balanceName: String? = null,
        val iconUrl: String? = null,
        val primaryColor: String? = null,
        val secondaryColor: String? = null,
    )
}
