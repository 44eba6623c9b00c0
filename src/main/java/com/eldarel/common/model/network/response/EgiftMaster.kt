package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class EgiftMaster(
    val name: String? = null,
    val imageUrl: String? = null,
    val termsAndConditions: String? = null,
    val isInputAmount: Boolean? = null,
    val sourceType: SourceType? = null,
) {
    enum class SourceType(val value: String) {
        External("External"),
        Online("Online"),
        Partner("Partner"),
    }
}
