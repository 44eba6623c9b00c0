package com.eldarel.common.model.network.response

import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import kotlinx.serialization.Serializable

/**
 * A saved shipping address as the backend lists it.
 */
@Serializable
class ShippingAddressResponse2(
    val id: Int,
    val address: String? = null,
    val addressType: String? = null,
    val city: String? = null,
    val cityId: Int = 0,
    val areaId: Int? = null,
    val suburbId: Int? = null,
    val provinceId: Int? = null,
    val countryId: Int? = null,
    val createdAt: String? = null,
    val defaultAddress: Boolean? = null,
    val phone: String? = null,
    val recipientName: String? = null,
    val userId: Int? = null,
    val zipcode: String? = null,
    val email: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /** The address as the app keeps it. */
    fun toEntity() = ShippingAddress(
        id = id, address = address, addressType = addressType, cityText = city, addressCityId = cityId,
        areaId = areaId, suburbId = suburbId, addressProvinceId = provinceId, country = null,
        addressCountryId = countryId, province = null, city = null, district = null, subDistrict = null,
        createdAt = createdAt, defaultAddress = defaultAddress, isSelected = null, phone = phone,
        recipientName = recipientName, userId = userId, zipcode = zipcode, email = email,
        latitude = latitude, longitude = longitude
    )
}
