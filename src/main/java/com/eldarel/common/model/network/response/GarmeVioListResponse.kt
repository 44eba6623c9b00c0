package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
class GarmeVioListResponse {
    @Parcelize
    @Serializable
    data class OrderDetail(
        val transactionId: String? = null,
        val price: String? = null,
        val paymentMethod: String? = null,
        val createdAt: String? = null,
        val token: String? = null,
    ) : Parcelable {
        /** The order as the reward detail shows it: its id and its total. */
        val orderId: String? get() = transactionId
        val total: String? get() = price
    }
}
