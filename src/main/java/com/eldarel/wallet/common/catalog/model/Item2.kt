/*
 * Immutable catalog item models: an Item carries its ItemType, Category, purchase limit and
 * excluded store ids, while the nested Variant and Stock describe per-variant stock and buy
 * limits. Most fields are nullable and exposed unchanged through getters, so callers must handle
 * null themselves. A label string is turned into an ItemType through `Item("...")`, which uses the
 * companion `invoke` rather than the constructor.
 */
package com.eldarel.wallet.common.catalog.model

data class Item(
    private val disableStoreId: List<String>?,
    private val isLimited: Boolean,
    private val limitQty: Int,
    private val type: ItemType?,
    private val category: Category
) {

    /**
     * A purchasable variant; `maxBuy` and `stock` may be null, which callers must treat as "not
     * supplied" rather than zero.
     */
    data class Variant(
        private val id: Int,
        private val disableStoreId: List<String>?,
        private val stock: Stock?,
        private val maxBuy: Int?
    ) {
        /**
         * Stock details whose fields are all nullable, including the `isLimited` flag, unlike the
         * non-null flag on Item.
         */
        data class Stock(
            private val owner: String?,
            private val isLimited: Boolean?,
            private val stockDisplay: Int?
        ) {
            fun getOwner(): String? {
                return owner
            }

            fun getStockDisplay(): Int? {
                return stockDisplay
            }

            fun getLimited(): Boolean? {
                return isLimited
            }
        }

        fun getDisableStoreIds(): List<String>? {
            return disableStoreId
        }

        fun getId(): Int {
            return id
        }

        fun getMaxBuy(): Int? {
            return maxBuy
        }

        fun getStock(): Stock? {
            return stock
        }
    }

    /**
     * Each constant's `string` is the label matched by the companion lookup below.
     */
    enum class ItemType(val string: String) {
        ITEM("item"),
        E_VOUCHER("egift"),
        ELECTRIC("pln"),
        PHONE_CREDIT("pulsa"),
        E_WALLET("e-wallet"),
        SUBSCRIPTION("subscription"),
        POINT_EXCHANGE("point exchange");
    }

    companion object {
        // Matches the string case-insensitively; falls back to ITEM.
        operator fun invoke(string: String): ItemType {
            // For example "PLN" gives ELECTRIC and "Pulsa" gives PHONE_CREDIT, while "voucher" has
            // no match and falls back to ITEM.
            return ItemType.values().find {
                it.string.equals(string, ignoreCase = true)
            } ?: ItemType.ITEM
        }
    }

    fun getCategory(): Category {
        return category
    }

    fun getDisableStoreIds(): List<String>? {
        return disableStoreId
    }

    fun getLimitQty(): Int {
        return limitQty
    }

    /**
     * Stays nullable even though the string lookup never returns null, because the constructor
     * accepts a null type.
     */
    fun getType(): Item.ItemType? {
        return type
    }

    fun getLimited(): Boolean {
        return isLimited
    }
}
