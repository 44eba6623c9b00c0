package com.eldarel.common.model.app

import kotlinx.serialization.Serializable

/** A customer-data field a program asks for at registration (name, phone, sex, ...), when enabled. */
@Serializable
data class CustomerDataRules(
    val name: String,
    val enabled: Boolean? = null,
)
