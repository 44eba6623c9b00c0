package app.common.ui

import android.content.Context
import com.eldarel.suntory.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object NumberFormatter {

    fun formatOneDecimal(value: Double): String {
        // Keeps at most one decimal: 2.0 gives "2" and 2.46 gives "2.5".
        val df = DecimalFormat("0.#")
        return df.format(value)
    }

    fun formatWeightWithUnit(context: Context, weightInGram: Double): String {
        val weight: Double
        val weightUnit: Int
        // Switches to kilograms from 1000 g up: 1500 gives "1.5" plus the kilogram label, and 999
        // stays in grams.
        if (weightInGram >= 1_000) { // to kilogram
            weight = weightInGram / 1_000
            weightUnit = R.string.label_kilogram
        } else {
            weight = weightInGram
            weightUnit = R.string.label_gram
        }

        return formatOneDecimal(weight) + " " + context.resources.getString(weightUnit)
    }

    fun formatAmount(amount: Double): String {
        // Grouped, with up to two decimals: 1234.5 gives "1,234.5" where ',' is the grouping
        // separator.
        val fmt = getDecimalFormat("#,###.##")
        return fmt.format(amount)
    }

    /**
     * A balance: a counted amount (stamps) whole, money with two decimals, points as formatAmount.
     */
    fun formatAmount(isCurrency: Boolean, isAmount: Boolean, amount: Double): String = when {
        isAmount -> formatWholeNumber(amount.toLong())
        isCurrency -> getDecimalFormat("#,##0.00").format(amount)
        else -> formatAmount(amount)
    }

    fun formatAmountFloat(amount: Float): String? {
        return formatAmount(amount.toDouble())
    }

    fun formatAmountInt(amount: Int): String? {
        return formatAmount(amount.toDouble())
    }

    fun formatAmountLong(amount: Long): String? {
        return formatAmount(amount.toDouble())
    }

    /** A price times the quantity, in its unit, with its cash part after a plus. */
    fun formatPrice(amount: Double, cash: Double?, quantity: Int, unit: String?, decimal: Int?): String =
        listOfNotNull(formatWithCurrency(amount * quantity, decimal) + (unit?.let { " $it" } ?: ""),
            cash?.takeIf { it > 0 }?.let { formatWithCurrency(it * quantity, decimal) }).joinToString(" + ")

    fun displayAmount(amount: Double): String = formatAmount(amount)

    /** Grouped, with the currency's decimal places (none when not given). */
    fun formatWithCurrency(amount: Double, decimal: Int? = null): String =
        getDecimalFormat(if ((decimal ?: 0) > 0) "#,##0." + "0".repeat(decimal!!) else "#,##0").format(amount)

    /** An amount typed by the user: its digits, separators dropped (0 when it has none). */
    fun parseAmount(text: String): Long = text.filter { it.isDigit() }.toLongOrNull() ?: 0L

    fun formatWholeNumber(amount: Long): String {
        return try {
            val fmt = getDecimalFormat("#,###")
            fmt.format(amount)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

/**
 * A DecimalFormat for the pattern with the device locale's separators.
 */
fun getDecimalFormat(pattern: String): DecimalFormat = DecimalFormat(pattern, DecimalFormatSymbols.getInstance())
