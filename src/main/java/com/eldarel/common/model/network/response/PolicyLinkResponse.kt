/*
 * Holds the terms and privacy link strings; each is null when the body omits it.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class PolicyLinkResponse(
    val termsLink: String? = null,
    val privacyLink: String? = null,
)
