package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** The pending subscription's payment page. */
@Serializable
data class ResponseSubscriptionPending(val paymentUrl: String? = null)
