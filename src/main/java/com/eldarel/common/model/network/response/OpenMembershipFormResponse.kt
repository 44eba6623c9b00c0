package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class OpenMembershipFormResponse(
    val isReadOnly: Boolean? = null,
    val joinRequested: Boolean = false,
    val registrationForms: List<RegistrationForm>? = null,
    /** For a subscription program: the payment page, its payment and order. */
    val url: String? = null,
    val paymentId: String? = null,
    val orderId: String? = null,
)
