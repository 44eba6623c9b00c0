package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** The fees of paying for a program by a payment method. */
@Serializable
data class FeesRequest(val programId: String? = null, val paymentMethod: String? = null)
