/*
 * Describes a paged list of mission activity entries, decoded with kotlinx.serialization down to
 * each reward.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing count or data decode to 0 and an empty list, but page and perPage have no defaults, so
 * input lacking them fails to decode.
 */
@Serializable
data class MissionActivityListResponse(
    val count: Int = 0,
    val data: List<Data> = listOf(),
    val page: Int,
    val perPage: Int,
) {
    /**
     * Only id is required; an absent activityMission or status stays null.
     */
    @Serializable
    data class Data(
        val activityMission: ActivityMission? = null,
        val id: Int,
        val status: String? = null,
    ) {
        /**
         * Every field may be absent; rewards falls back to an empty list, not null.
         */
        @Serializable
        data class ActivityMission(
            val description: String? = null,
            val endAt: String? = null,
            val id: Int? = null,
            val imageUrl: String? = null,
            val isRewardable: Boolean? = null,
            val name: String? = null,
            val rewards: List<Reward> = listOf(),
            val startAt: String? = null,
            val totalChallenge: Int? = null,
            val totalChallengeDone: Int? = null,
        ) {
            /**
             * cardProgramId is read from the capitalized key "CardProgramId".
             */
            @Serializable
            data class Reward(
                val amount: Double? = null,
                @SerialName("CardProgramId")
                val cardProgramId: Int? = null,
                val id: Int? = null,
                val relationType: String? = null,
                val rewardType: String? = null,
                val rewardValue: String? = null,
                val rewardName: String? = null,
            )
        }
    }
}
