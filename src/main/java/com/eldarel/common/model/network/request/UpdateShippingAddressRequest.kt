package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/**
 * The fields of a saved address to change; a null field is left as it is.
 */
@Serializable
class UpdateShippingAddressRequest(
    val defaultAddress: Boolean? = null,
    val addressType: String? = null,
    val address: String? = null,
    val countryId: Int? = null,
    val provinceId: Int? = null,
    val city: String? = null,
    val cityId: Int? = null,
    val suburbId: Int? = null,
    val areaId: Int? = null,
    val zipcode: String? = null,
    val recipientName: String? = null,
    val phone: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
