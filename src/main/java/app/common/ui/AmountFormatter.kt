package app.common.ui

import kotlin.math.floor

/**
 * Amounts as the screens show them: grouped digits, points as "1,500 pts", money after its
 * currency ("Rp 15,000"); a rounded amount drops its decimals.
 */
object AmountFormatter {

    private const val DEFAULT_CURRENCY = "Rp"

    fun formatPrice(isPoint: Boolean, isRounded: Boolean, amount: Double, currency: String?, decimalPlaces: Int): String =
        if (isPoint) "${number(isRounded, amount, 0)} pts"
        else "${currency ?: DEFAULT_CURRENCY} ${number(isRounded, amount, decimalPlaces)}"

    fun formatAmount(isPoint: Boolean, isRounded: Boolean = false, amount: Double, decimalPlaces: Int = 0): String =
        formatPrice(isPoint, isRounded, amount, null, decimalPlaces)

    fun formatAmountWithoutCurrency(isPoint: Boolean, isRounded: Boolean, amount: Double): String =
        number(isRounded || isPoint, amount, 2)

    fun formatDiscount(isPoint: Boolean, isRounded: Boolean, amount: Double, currency: String?, decimalPlaces: Int): String =
        formatPrice(isPoint, isRounded, amount, currency, decimalPlaces)

    /** A reward amount without its unit: grouped digits, two decimals for money. */
    fun formatAmount(amount: Double): String = number(false, amount, 2)

    /** A reward amount without its unit, whole. */
    fun formatPlain(amount: Double): String = number(true, amount, 0)

    fun formatCurrency(amount: Double, decimalPlaces: Int = 0): String = formatPrice(false, false, amount, null, decimalPlaces)

    fun formatPoints(amount: Double): String = formatPrice(true, true, amount, null, 0)

    /** A card balance or transaction value: stamps and points are whole, money keeps [currencyScale] decimals. */
    fun formatBalance(isPoint: Boolean, isStamp: Boolean, amount: Double, currencyScale: Int? = null): String =
        if (isStamp) "${number(true, amount, 0)} stamps"
        else formatPrice(isPoint, false, amount, null, currencyScale ?: 0)

    fun formatFee(amount: Double, decimalPlaces: Int = 0): String = formatCurrency(amount, decimalPlaces)

    /** An amount after its unit (a currency, or a balance's name such as "Points"). */
    fun formatPrice(amount: Double, unit: String?): String = formatPrice(false, false, amount, unit, 0)

    fun formatDiscount(amount: Double, symbol: String?, code: String?): String = formatPrice(amount, symbol ?: code)

    /** Money in the merchant's currency (each merchant here takes Rp), grouped; with decimals only for a positive [balanceLimit] (their count). */
    fun format(amount: Double, merchantId: Int? = null, balanceLimit: Int? = null): String = formatCurrency(amount, balanceLimit ?: 0)

    /** Money after the merchant's [currency], with [decimalPlaces] decimals (none when null). */
    fun format(amount: Double, currency: String?, decimalPlaces: Int?): String = formatPrice(false, false, amount, currency, decimalPlaces ?: 0)

    fun formatAmount(amount: Double, currency: String?, decimalPlaces: Int?): String = format(amount, currency, decimalPlaces)

    /** An amount after its currency's symbol (else its code). */
    fun format(isPoint: Boolean, isRounded: Boolean, amount: Double, currencyCode: String?, currencySymbol: String?): String =
        formatPrice(isPoint, isRounded, amount, currencySymbol ?: currencyCode, 0)

    fun formatAmount(isPoint: Boolean, isRounded: Boolean, amount: Double, currency: String?, decimalPlaces: Int?): String =
        formatPrice(isPoint, isRounded, amount, currency, decimalPlaces ?: 0)

    /** An order's amount as its payment was made: points, stamps, or money. */
    fun format(isPoint: Boolean, isStamp: Boolean, amount: Double): String = formatBalance(isPoint, isStamp, amount)

    fun formatStampCount(amount: Double): String = "${number(true, amount, 0)} stamps"

    fun formatStampValue(amount: Double): String = formatStampCount(amount)

    fun formatPointCount(amount: Double): String = formatPoints(amount)

    fun formatPointValue(amount: Double): String = formatPoints(amount)

    fun formatBalance(amount: Double): String = number(false, amount, 2)

    private fun number(isRounded: Boolean, amount: Double, decimalPlaces: Int): String =
        if (isRounded || decimalPlaces <= 0) getDecimalFormat("#,##0").format(floor(amount))
        else getDecimalFormat("#,##0." + "#".repeat(decimalPlaces)).format(amount)
}
