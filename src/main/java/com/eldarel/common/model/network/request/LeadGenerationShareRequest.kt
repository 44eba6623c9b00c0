/*
 * Carries only the name of the platform that a share went through.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
class LeadGenerationShareRequest(val platform: String)
