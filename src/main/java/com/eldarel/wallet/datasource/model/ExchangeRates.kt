package com.eldarel.wallet.datasource.model

/** An exchange item's rates: how much of a currency makes one unit of the partner. */
object ExchangeRates {
    /** The rate of the currency; a currency the item takes no rate for can never pay (an endless minimum). */
    fun rateFor(rates: Map<String, Double>, currency: String): RateValue =
        RateValue(rates[currency] ?: Double.POSITIVE_INFINITY)
}
