/*
 * Holds a single category type and maps category labels to the CategoryType enum.
 * `Category("pulsa")` goes through the companion `invoke` and yields the enum constant, not a
 * Category, so building a Category takes a CategoryType directly.
 */
package com.eldarel.wallet.common.catalog.model

data class Category(private val type: CategoryType) {

    /**
     * `exclusive` defaults to false and is set true only for GIFTCARD, VOUCHER_AND_GIFTCARD,
     * LOGAM_MULIA and BEDDING.
     */
    enum class CategoryType(val value: String, val exclusive: Boolean = false) {
        SUBSCRIPTION("PROMO BUNDLING"),
        DONATION("Donation"),
        PULSA("Pulsa"),
        PLN("PLN"),
        VOUCHER("e-voucher"),
        GIFTCARD("Gift Card", true),
        VOUCHER_AND_GIFTCARD("Gift Card & Voucher", true),
        FLIGHT_AND_HOTEL("Flight & Hotel"),
        GOLD("Emas"),
        LOGAM_MULIA("Logam Mulia", true),
        BUY_BACK("Buy back"),
        E_WALLET("E-wallet"),
        BEDDING("BEDDING", true),
        UNDEFINED("undefined");
    }

    companion object {
        // Matches the value case-insensitively; falls back to UNDEFINED.
        operator fun invoke(string: String): CategoryType {
            // Matches are tried in declaration order, e.g. "gift card & voucher" gives
            // VOUCHER_AND_GIFTCARD and "emas" gives GOLD.
            return CategoryType.values().find {
                it.value.equals(string, ignoreCase = true)
            } ?: CategoryType.UNDEFINED
        }
    }

    fun getType(): CategoryType {
        return type
    }

}
