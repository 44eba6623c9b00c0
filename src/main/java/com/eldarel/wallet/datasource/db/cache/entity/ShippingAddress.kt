package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * A saved delivery address, with its region chain flattened into prefixed columns.
 */
@Parcelize
@Entity
data class ShippingAddress(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val address: String?,
    val addressType: String?,
    @ColumnInfo(name = "city") val cityText: String?,
    @ColumnInfo(name = "cityId") val addressCityId: Int,
    val areaId: Int?,
    val suburbId: Int?,
    @ColumnInfo(name = "provinceId") val addressProvinceId: Int?,
    @Embedded(prefix = "country_") val country: Country?,
    @ColumnInfo(name = "countryId") val addressCountryId: Int?,
    @Embedded(prefix = "province_") val province: Province?,
    @Embedded(prefix = "city_") val city: City?,
    @Embedded(prefix = "district_") val district: District?,
    @Embedded(prefix = "subDistrict_") val subDistrict: SubDistrict?,
    val createdAt: String?,
    val defaultAddress: Boolean?,
    val isSelected: Boolean?,
    val phone: String?,
    val recipientName: String?,
    val userId: Int?,
    val zipcode: String?,
    val email: String?,
    val latitude: Double?,
    val longitude: Double?
) : Parcelable
