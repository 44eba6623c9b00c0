package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A country and its phone dial code.
 */
@Entity
data class CountryCode(
    @PrimaryKey val code: String,
    val name: String,
    @ColumnInfo(name = "dial_code") val dialCode: String
)
