package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** The period of a mission cycle that today falls in. */
@Serializable
data class ActivePeriodResponse(val period: String? = null) {
    fun periodKey(): String? = period
}
