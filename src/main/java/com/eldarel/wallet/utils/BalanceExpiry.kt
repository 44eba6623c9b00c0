package com.eldarel.wallet.utils

import com.eldarel.wallet.datasource.model.BalanceModel
import model.isExpired

/**
 * The first expiry date among a balance's entries, or null when the program's points don't expire
 * (expiry type "none") or no entry has a date. Entries already expired count only when
 * withExpired is set.
 */
fun getFirstNotedBalanceExpiryDay(
    expiryType: String?,
    balances: List<BalanceModel.Point>,
    withExpired: Boolean
): String? {
    if (expiryType.equals("none", ignoreCase = true)) return null
    return balances.mapNotNull { it.expiredAt }
        .filter { withExpired || !isExpired(it) }
        .minOrNull()
}
