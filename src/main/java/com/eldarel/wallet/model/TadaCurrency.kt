package com.eldarel.wallet.model

import androidx.room.TypeConverter
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * A balance: its amount and the text shown for it.
 */
@Serializable
data class TadaCurrency(val amount: Double, val displayAmount: String? = null) {

    /** Stores a currency as JSON text in one column. */
    class CurrencyConverter {
        @TypeConverter
        fun fromCurrency(currency: TadaCurrency): String = Json.encodeToString(currency)

        @TypeConverter
        fun toCurrency(text: String): TadaCurrency = Json.decodeFromString(text)
    }
}
