package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored item, looked up by id or number (app.history.ItemDao).
 */
@Entity(tableName = "item")
data class Item(
    @PrimaryKey val id: Int,
    val number: String?,
    val content: String?
)
