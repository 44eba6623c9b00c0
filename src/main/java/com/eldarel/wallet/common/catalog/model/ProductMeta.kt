/*
 * Holds per-product sorting and payment data: priority, sort order, category type, optional item
 * type and the allowed balance names. It is a plain class, so it gets no generated equals,
 * hashCode or copy.
 */
package com.eldarel.wallet.common.catalog.model

class ProductMeta(
    private val priority: Int,
    private val sortOrder: Int,
    private val categoryType: Category.CategoryType,
    private val allowedBalance: List<String>,
    private val itemType: Item.ItemType?
) {
    fun getPriority(): Int {
        return priority
    }

    fun getAllowedBalance(): List<String> {
        return allowedBalance
    }

    fun getSortOrder(): Int {
        return sortOrder
    }

    fun getCategoryType(): Category.CategoryType {
        return categoryType
    }

    fun getItemType(): Item.ItemType? {
        return itemType
    }

}
