/*
 * Records a share with its integer type, its platform, the shared URL and the share count.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class SharePlatformTrackerRequest(
    val type: Int,
    val platform: String,
    val shareUrl: String,
    val shareCount: Int,
)
