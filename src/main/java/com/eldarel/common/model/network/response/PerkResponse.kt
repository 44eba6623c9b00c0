/*
 * Models one perk as shown to the user: its text, status and reason, its type flags, referral
 * data, survey questions and answers, and its reward. withPostPerk merges a PostPerkResponse into
 * a copy of the perk. It always takes the post's status, reason, reasonDetail and isConfirmed. It
 * takes userPerkId, rewardType, rewardDetail and surveyAnswers only when the post's value is not
 * null, and keeps the perk's own values otherwise. The nested types are Parcelable too, so a whole
 * perk can be parcelled.
 */
package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * status defaults to ELSE when the key is absent. Every other property is nullable or has a
 * default, so an empty object decodes.
 */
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
    /** The social share a share perk asks for (its platform and what to share). */
    val surveyQuestion: SurveyQuestion? = null,
    /** The questions a survey perk asks. */
    val questions: List<SurveyQuestion>? = null,
    val surveyAnswers: List<SurveyAnswer>? = null,
    /** The referral perk's share texts (link, SMS), its link and its share caption. */
    val referralLink: String? = null,
    val shareText: String? = null,
    val sms: String? = null,
    val programId: String? = null,
    /** The card the perk was opened for. */
    val cardId: Int? = null,
) : Parcelable {
    /** This perk as the answer to posting it left it: its status, reason and reward. */
    fun withPostPerk(post: PostPerkResponse) = copy(
        userPerkId = post.userPerkId ?: userPerkId, status = post.status, reason = post.reason,
        reasonDetail = post.reasonDetail, isConfirmed = post.isConfirmed, rewardType = post.rewardType ?: rewardType,
        rewardDetail = post.rewardDetail ?: rewardDetail, surveyAnswers = post.surveyAnswers ?: surveyAnswers,
    )

    /**
     * Status has no serial names, so the JSON must match its constant names exactly.
     */
    enum class Status { PENDING, REJECTED, ELSE }

    /**
     * Also decodes by constant name. NO_REWARD is a real value and is distinct from a null
     * rewardType.
     */
    enum class RewardType { WALLET, POINT_REWARD, TADA_POINT, E_GIFT, BALANCE, CARD, NO_REWARD }

    /**
     * An e-voucher code can sit either directly in evoucher or under cardProgram.evoucher; both
     * places use the same Evoucher type.
     */
    @Parcelize
    @Serializable
    data class RewardDetail(
        val amount: Double? = null,
        val kind: String? = null,
        val walletName: String? = null,
        val cardProgram: CardProgram? = null,
        val evoucher: Evoucher? = null,
    ) : Parcelable {
        /**
         * Holds the card program's currency and its own evoucher.
         */
        @Parcelize
        @Serializable
        data class CardProgram(
            val currency: String? = null,
            val evoucher: Evoucher? = null,
        ) : Parcelable

        /**
         * Holds only the voucher code.
         */
        @Parcelize
        @Serializable
        data class Evoucher(
            val code: String? = null,
        ) : Parcelable
    }

    /**
     * id, text and type take their defaults from questionId, content and contentType, so a
     * question sent in that form still fills them. For example, questionId 7 with no id gives id
     * 7. The defaults apply only when a key is absent, so an id that is sent wins.
     */
    @Parcelize
    @Serializable
    data class SurveyQuestion(
        val surveyId: Int = 0,
        val questionId: Int = 0,
        val platform: String? = null,
        val contentType: String? = null,
        val content: String? = null,
        val id: Int = questionId,
        val text: String = content.orEmpty(),
        /** The answer's kind, an ItemFieldType value (text, radio, checkbox, image, ...). */
        val type: String = contentType.orEmpty(),
        val options: List<Option>? = null,
        val videoId: String? = null,
    ) : Parcelable

    /**
     * isSelected is a var that defaults to false, so a selection can be changed in place on an
     * existing Option.
     */
    @Parcelize
    @Serializable
    data class Option(val value: String? = null, var isSelected: Boolean = false) : Parcelable

    /**
     * One answered question, with its description and a status string.
     */
    @Parcelize
    @Serializable
    data class SurveyAnswer(
        val question: String? = null,
        val description: String? = null,
        val status: String? = null,
    ) : Parcelable
}
