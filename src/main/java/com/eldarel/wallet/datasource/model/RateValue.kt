/*
 * A parcelable, serializable raw amount and divisor rate; value is computed once when the object
 * is built.
 */
package com.eldarel.wallet.datasource.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * [oriValue] is the original value
 * Value = [oriValue] / [rate]
 */
@Serializable
@Parcelize
data class RateValue(val oriValue: Double, val rate: Double = 1.0) : Parcelable {
    val value: Double = oriValue/rate

    /**
     * A null rate becomes 1.0, so (5.0, null) gives value 5.0.
     */
    constructor(oriValue: Double, rate: Double?) :
            this(oriValue, rate ?: 1.0)
}
