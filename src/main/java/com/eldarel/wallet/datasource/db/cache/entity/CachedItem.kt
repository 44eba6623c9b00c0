/*
 * Holds an item of a franchisee's list in parcelable form, with its stock as one of three states.
 * It is built from the server response together with the franchisee id, page number and platform
 * that the caller supplies.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import com.eldarel.common.model.network.response.ItemAmbassadorResponse
import kotlinx.parcelize.Parcelize

/** An item of a franchisee's list, as one page of it was loaded. */
@Parcelize
data class CachedItem(
    val id: Int,
    val name: String,
    val franchiseeId: Int,
    val images: List<String>,
    val originalPrice: Double?,
    val salePrice: Double?,
    val reward: String?,
    val friendReward: String?,
    val discount: String?,
    val description: String?,
    val tnc: String?,
    val stock: StockState,
    val isOnline: Boolean,
    val page: Int,
    val platform: String?,
) : Parcelable {
    val title: String get() = name

    sealed class StockState : Parcelable {
        @Parcelize object SoldOut : StockState()
        @Parcelize data class Quantity(val count: Int) : StockState()
        @Parcelize object Unlimited : StockState()
    }
}

object CachedItemMapper {
    /**
     * Fields map by position: price becomes originalPrice and ambassadorId becomes franchiseeId;
     * page and platform come from the caller.
     */
    fun map(resp: ItemAmbassadorResponse, ambassadorId: Int, page: Int, platform: String?) = with(resp) {
        CachedItem(
            id, name, ambassadorId, images, price, salePrice, reward, friendReward, discount, description, tnc,
            when (stock) {
                // No stock count means unlimited and 0 means sold out; any other value is kept as
                // a count, e.g. 5 gives Quantity(5).
                null -> CachedItem.StockState.Unlimited
                0 -> CachedItem.StockState.SoldOut
                else -> CachedItem.StockState.Quantity(stock)
            },
            isOnline, page, platform
        )
    }
}
