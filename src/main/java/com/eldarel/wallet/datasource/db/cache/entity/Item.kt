package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.json.Json

/**
 * A stored item, looked up by id or number (app.history.ItemDao). For an e-voucher, content holds
 * its cached form as JSON and isUsed is set once a push reports it used.
 */
@Entity(tableName = "item")
data class Item(
    @PrimaryKey val id: Int,
    val number: String?,
    val content: String?,
    val isUsed: Boolean = false
) {
    /** The e-voucher's row for the cache database's Evoucher table. */
    val cacheEntry: CachedVoucher
        get() = Json.decodeFromString(CachedVoucher.serializer(), content.orEmpty())

    /** The vendor groups whose name prefixes tell a bill payment's kind. */
    enum class ItemGroup(val string: String) {
        ELECTRIC("PLN"),
        PHONE_CREDIT("Pulsa"),
        SUBSCRIPTION("Subscription")
    }
}
