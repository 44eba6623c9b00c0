package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** The shipping methods that reach a city, with their fees and delivery estimates (hours or days). */
@Serializable
data class ShippingFeeResponse(val methods: List<Method> = emptyList()) {
    @Serializable
    data class Method(
        val id: Int,
        val type: String? = null,
        val carrier: String? = null,
        val label: String? = null,
        val fee: Double = 0.0,
        val hours: Int? = null,
        val daysFrom: Int? = null,
        val daysTo: Int? = null,
    )
}
