/*
 * Describes the JSON shape of one mission activity with its rewards and challenges, decoded
 * through kotlinx.serialization. Each challenge carries its own reward list, typed by a separate
 * nested Reward class. Dates stay as raw strings, so any parsing is left to callers.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes to null or, for challenges, an empty
 * list; capitalized keys such as Rewards are matched through SerialName.
 */
@Serializable
data class MissionActivityDetailResponse(
    val active: Boolean? = null,
    val activityMissionId: Int? = null,
    val description: String? = null,
    val endAt: String? = null,
    val id: Int? = null,
    val imageUrl: String? = null,
    val name: String? = null,
    @SerialName("Rewards")
    val rewards: List<Reward?>? = null,
    val startAt: String? = null,
    val status: String? = null,
    @SerialName("Challenges")
    val challenges: List<Challenges> = emptyList()
) {
    /**
     * Entries in the top-level reward list may be null, and amount is an Int, so a fractional
     * amount in the payload fails decoding.
     */
    @Serializable
    data class Reward(
        val amount: Int? = null,
        @SerialName("CardProgramId")
        val cardProgramId: Int? = null,
        val createdAt: String? = null,
        val deletedAt: String? = null,
        val id: Int? = null,
        @SerialName("RelationId")
        val relationId: Int? = null,
        val relationType: String? = null,
        val rewardType: String? = null,
        val rewardValue: String? = null,
        val updatedAt: String? = null
    )

    /**
     * id is the only property without a default, so a challenge object lacking id makes decoding
     * fail.
     */
    @Serializable
    data class Challenges(
        val description: String? = null,
        val endAt: String? = null,
        val id: Int,
        val imageUrl: String? = null,
        val name: String? = null,
        val needApproval: Boolean? = null,
        val startAt: String? = null,
        val rewards: List<Reward> = emptyList(),
        val status: String? = null,
        @SerialName("TemplateId")
        val templateId: String? = null
    ) {
        /**
         * Differs from the top-level Reward by a Double amount and an extra rewardName.
         */
        @Serializable
        data class Reward(
            val amount: Double? = null,
            @SerialName("CardProgramId")
            val cardProgramId: Int? = null,
            val createdAt: String? = null,
            val deletedAt: String? = null,
            val id: Int? = null,
            @SerialName("RelationId")
            val relationId: Int? = null,
            val relationType: String? = null,
            val rewardType: String? = null,
            val rewardValue: String? = null,
            val updatedAt: String? = null,
            val rewardName: String? = null
        )
    }
}
