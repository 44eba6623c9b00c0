package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** A fee on an order: a fixed amount, or ("percent") a share of the lines' total. */
@Parcelize
@Serializable
data class FeesResponse(
    val id: Int? = null,
    val name: String? = null,
    val amount: Double? = null,
    val type: String? = null,
    val code: String? = null,
    val description: String? = null,
) : Parcelable {
    fun charge(subtotal: Double) = if (type == "percent") subtotal * (amount ?: 0.0) / 100 else amount ?: 0.0
}
