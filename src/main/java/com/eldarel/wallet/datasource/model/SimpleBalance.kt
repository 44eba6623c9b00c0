package com.eldarel.wallet.datasource.model

/**
 * A balance that pays an exchange: its name and currency, its amount (as shown: formattedAmount),
 * how many of its units make one point (rate) and the most of it one exchange takes (max).
 */
data class SimpleBalance(
    val name: String,
    val amount: Double,
    val currency: String,
    val rate: Int,
    val max: Double,
    val formattedAmount: String,
)
