/*
 * Compares variants by one flag: stock-limited, nothing available and not a custom amount.
 * compareValues puts false first, and sortedWith is stable, so in-stock variants keep their
 * relative order.
 */
package com.eldarel.catalog.ui.item

import com.eldarel.wallet.datasource.db.cache.entity.Item
import java.util.Comparator

// out-of-stock variants are sorted last
internal class VariantComparator : Comparator<Item.Variant> {
    override fun compare(o1: Item.Variant, o2: Item.Variant): Int {
        val o1OutOfStock =
            o1.isStockLimited && o1.availableQuantity <= 0 && !o1.isCustomAmount
        val o2OutOfStock =
            o2.isStockLimited && o2.availableQuantity <= 0 && !o2.isCustomAmount
        return compareValues(o1OutOfStock, o2OutOfStock)
    }
}
