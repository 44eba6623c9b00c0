package model

import android.os.Parcelable
import com.eldarel.wallet.datasource.db.cache.entity.Item
import kotlinx.parcelize.Parcelize

/** A line of the catalog's cart: an item (in its chosen variant) and how many of it. */
@Parcelize
data class CartItem(val item: Item, val quantity: Int, val variant: Item.Variant? = null, val notes: String? = null) : Parcelable {
    fun quantity() = quantity

    /** The price of one: a custom amount's own amount, else the variant's (or the item's) price. */
    fun unitPrice(): Double = variant?.let { if (it.isCustomAmount) it.amount else it.price } ?: item.price

    /** A custom amount (a donation), which has no weight to ship. */
    fun isCustomAmount() = variant?.isCustomAmount == true
}
