package model

import android.os.Parcelable
import com.eldarel.wallet.datasource.db.cache.entity.Item
import kotlinx.parcelize.Parcelize

/** A line of the catalog's cart: an item (in its chosen variant) and how many of it. */
@Parcelize
data class CartItem(val item: Item, val quantity: Int, val variant: Item.Variant? = null) : Parcelable {
    fun quantity() = quantity
}
