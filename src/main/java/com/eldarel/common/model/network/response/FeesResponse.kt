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
    /** What the fee bills on [subtotal]; a percent in the currency's [decimalPlaces] (half up), as the server bills it. */
    fun charge(subtotal: Double, decimalPlaces: Int?) = if (type == "percent")
        java.math.BigDecimal.valueOf(subtotal * (amount ?: 0.0) / 100).setScale(decimalPlaces ?: 0, java.math.RoundingMode.HALF_UP).toDouble() else amount ?: 0.0
}
