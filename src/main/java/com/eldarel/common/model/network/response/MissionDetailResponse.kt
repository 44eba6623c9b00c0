package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class MissionDetailResponse(
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val cycle: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val unit: String? = null,
    val progress: Double = 0.0,
    val achieved: Double? = null,
    val target: Double? = null,
    val rewards: List<String>? = null,
    val achievementDetail: AchievementDetail? = null,
) {
    @Serializable
    data class AchievementDetail(
        val monthly: JsonElement? = null,
        val quarterly: JsonElement? = null,
    )
}
