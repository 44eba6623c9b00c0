package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** A new shipping address, with the same fields as the backend lists it. */
@Serializable
class CreateShippingAddressRequest(
    val addressType: String,
    val address: String,
    val countryId: Int?,
    val provinceId: Int?,
    val city: String?,
    val cityId: Int?,
    val suburbId: Int?,
    val areaId: Int?,
    val zipcode: String,
    val recipientName: String,
    val phone: String,
    val latitude: Double?,
    val longitude: Double?,
)
