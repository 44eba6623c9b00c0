/*
 * Describes one mission: its text, dates, cycle and unit, its progress, its achieved and target
 * totals, its rewards, and its achievements per month and per quarter.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/**
 * progress defaults to 0.0, while achieved and target stay null when absent. Only for those two
 * can a missing value be told apart from zero.
 */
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
    /**
     * Both lists hold Achievement entries and are null, not empty, when absent.
     */
    @Serializable
    data class AchievementDetail(
        val monthly: List<Achievement>? = null,
        val quarterly: List<Achievement>? = null,
    )

    /** What was achieved of the target in one month or quarter ("2026-01", "2026-Q1"). */
    @Serializable
    data class Achievement(val period: String, val achieved: Double = 0.0, val target: Double = 0.0)
}
