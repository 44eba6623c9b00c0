/*
 * Declares storage for UserCard items keyed by card id, sort and an optional limit. It offers a
 * LiveData stream for observing, suspend reads and a suspend delete for one-off work, and plain
 * save, insert and update calls. fetchItem also takes a page and size and may return null.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import app.data.model.UserCard

interface ListingDao {
    fun observeFeaturedProductList(cardId: String, sort: String, limit: Int?): LiveData<List<UserCard>>

    suspend fun fetchFilteredFeatured(cardId: String, sort: String, limit: Int?): List<UserCard>

    suspend fun fetchFeaturedProductList(cardId: String, sort: String, limit: Int?): List<UserCard>

    suspend fun fetchItem(cardId: String, page: Int, size: Int, sort: String, limit: Int?): UserCard?

    suspend fun deleteFeaturedProduct(cardId: String, sort: String, limit: Int?)

    fun saveAllList(transactions: List<UserCard>)

    fun updateItems(list: UserCard)

    fun insertItems(list: UserCard)
}
