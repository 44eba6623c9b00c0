package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A loyalty voucher of a card (LoyaltyDao).
 */
@Entity(tableName = "voucher")
data class Loyalty(
    @PrimaryKey val id: Long,
    val cardno: String?,
    val isDeleted: Boolean?
)
