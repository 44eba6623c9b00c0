package com.eldarel.wallet.datasource.model

import kotlinx.serialization.Serializable

/**
 * One balance of a card (points, stamps, wallet money), as the card detail carries it, with the
 * entries (amount and expiry) that make it up.
 */
@Serializable
data class BalanceModel(
    val name: String? = null,
    val amount: Double = 0.0,
    val isStampCard: Boolean = false,
    val isWallet: Boolean = false,
    val walletId: Int = 0,
    val balanceList: List<Point> = emptyList()
) {
    /** One entry of a balance: its amount and the date it expires (null: it does not). */
    @Serializable
    data class Point(val amount: Double = 0.0, val expiredAt: String? = null)

    /** The detail dialog has something to show only when the balance has entries. */
    val isDetailAvailable: Boolean get() = balanceList.isNotEmpty()

    /** The entry that expires first. */
    val nextExpiring: Point? get() = balanceList.filter { it.expiredAt != null }.minByOrNull { it.expiredAt!! }
}
