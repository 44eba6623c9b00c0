package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * A cached store.
 */
@Parcelize
@Entity
data class Store @JvmOverloads constructor(
    @PrimaryKey val id: Int,
    val sId: String,
    val active: Boolean?,
    val address: String?,
    val coordinate: String?,
    val distance: Double?,
    val latitude: String?,
    val location: String?,
    val longitude: String?,
    val brand: String?,
    // Not columns of the Store table: the map label's store and distributor names, set where a
    // store is built from a server answer.
    @Ignore val name: String? = null,
    @Ignore val distributorName: String? = null
) : Parcelable
