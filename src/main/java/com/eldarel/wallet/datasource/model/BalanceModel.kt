package com.eldarel.wallet.datasource.model

import android.os.Parcelable
import app.common.ui.AmountFormatter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * One balance of a card (points, stamps, wallet money), as the card detail carries it, with the
 * entries (amount and expiry) that make it up.
 */
@Parcelize
@Serializable
data class BalanceModel(
    val name: String? = null,
    val amount: Double = 0.0,
    val isStampCard: Boolean = false,
    val isWallet: Boolean = false,
    val walletId: Int = 0,
    val balanceList: List<Point> = emptyList()
) : Parcelable {
    /** One entry of a balance: its amount and the date it expires (null: it does not). */
    @Parcelize
    @Serializable
    data class Point(val amount: Double = 0.0, val expiredAt: String? = null) : Parcelable

    /** A row of the cashier's balance list: the balance's name, and its amount. */
    val typeLabel: String get() = name.orEmpty()
    val valueLabel: String get() = AmountFormatter.formatAmount(amount)

    /** The detail dialog has something to show only when the balance has entries. */
    val isDetailAvailable: Boolean get() = balanceList.isNotEmpty()

    /** The entry that expires first. */
    val nextExpiring: Point? get() = balanceList.filter { it.expiredAt != null }.minByOrNull { it.expiredAt!! }
}
