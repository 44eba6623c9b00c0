package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** A customer form as a paid membership sends it, with its price tier. */
@Serializable
data class RequestCustomerForm(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val sex: String? = null,
    val extra: List<ExtraData> = emptyList(),
    val priceTierId: String? = null,
) {
    @Serializable
    data class ExtraData(val key: String, val value: String?)
}
