package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * What posting a perk (or its survey answers) left: the user's perk with its status, reason and
 * reward; a referral perk's answers are thanked for on their own (isReferral, isConfirmed, isSent).
 */
@Parcelize
@Serializable
data class PostPerkResponse(
    val userPerkId: Int? = null,
    val status: PerkResponse.Status = PerkResponse.Status.ELSE,
    val reason: String? = null,
    val reasonDetail: String? = null,
    val isConfirmed: Boolean = false,
    val isReferral: Boolean = false,
    val isSent: Boolean = false,
    val rewardType: PerkResponse.RewardType? = null,
    val rewardDetail: PerkResponse.RewardDetail? = null,
    val surveyAnswers: List<PerkResponse.SurveyAnswer>? = null,
) : Parcelable
