package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * A place in the address search: the current location, or a searched place (kept as a recent
 * search in the SearchAddress table; its type and coordinates are not stored).
 */
@Parcelize
@Entity(tableName = "SearchAddress")
data class AddressEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "placeName") val primaryText: String,
    @ColumnInfo(name = "address") val secondaryText: String,
    @ColumnInfo(name = "createdAt") val updatedAt: Long?,
    @Ignore val type: Type = Type.External,
    @Ignore val latitude: Double? = null,
    @Ignore val longitude: Double? = null,
) : Parcelable {
    enum class Type { Current, External }
}
