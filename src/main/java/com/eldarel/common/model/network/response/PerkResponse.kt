package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class PerkResponse(
    val id: Int? = null,
    val userPerkId: Int? = null,
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val status: Status = Status.ELSE,
    val reason: String? = null,
    val reasonDetail: String? = null,
    val isConfirmed: Boolean = false,
    val requiresAction: Boolean = false,
    val isLocationBased: Boolean = false,
    val isReferral: Boolean = false,
    val isCardReferral: Boolean = false,
    val isAccountReferral: Boolean = false,
    val referral: String? = null,
    val referralCode: String? = null,
    val perkType: String? = null,
    val periodType: String? = null,
    val quotaType: String? = null,
    val hasHistory: Boolean = false,
    val expiredDate: String? = null,
    val levelIds: List<Int>? = null,
    val userPerks: List<Int>? = null,
    val rewardType: RewardType? = null,
    val rewardDetail: RewardDetail? = null,
    val surveyQuestion: List<SurveyQuestion>? = null,
    val surveyAnswers: List<SurveyAnswer>? = null,
) : Parcelable {
    enum class Status { PENDING, REJECTED, ELSE }

    enum class RewardType { WALLET, POINT_REWARD, TADA_POINT, E_GIFT, BALANCE, CARD, NO_REWARD }

    @Parcelize
    @Serializable
    data class RewardDetail(
        val amount: Double? = null,
        val kind: String? = null,
        val walletName: String? = null,
        val cardProgram: CardProgram? = null,
        val evoucher: Evoucher? = null,
    ) : Parcelable {
        @Parcelize
        @Serializable
        data class CardProgram(
            val currency: String? = null,
            val evoucher: Evoucher? = null,
        ) : Parcelable

        @Parcelize
        @Serializable
        data class Evoucher(
            val code: String? = null,
        ) : Parcelable
    }

    @Parcelize
    @Serializable
    data class SurveyQuestion(
        val surveyId: Int,
        val questionId: Int,
        val platform: String? = null,
        val contentType: String? = null,
        val content: String? = null,
    ) : Parcelable

    @Parcelize
    @Serializable
    data class SurveyAnswer(
        val question: String? = null,
        val description: String? = null,
        val status: String? = null,
    ) : Parcelable
}
