/*
 * Wraps an optional Data that holds one optional share link.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
class LeadGenerationShareResponse(val data: Data? = null) {
    @Serializable
    class Data(val link: String? = null)
}
