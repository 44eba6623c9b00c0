package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached store.
 */
@Entity
data class Store(
    @PrimaryKey val id: Int,
    val sId: String,
    val active: Boolean?,
    val address: String?,
    val coordinate: String?,
    val distance: Double?,
    val latitude: String?,
    val location: String?,
    val longitude: String?,
    val brand: String?
)
