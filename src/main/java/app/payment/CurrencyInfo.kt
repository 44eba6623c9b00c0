/*
 * Pairs a currency string with its decimal count; either may be null.
 */
package app.payment

data class CurrencyInfo(
    val currency: String?,
    val decimal: Int?
)
