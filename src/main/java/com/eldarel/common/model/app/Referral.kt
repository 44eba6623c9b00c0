package com.eldarel.common.model.app

import android.os.Parcelable
import androidx.room.ColumnInfo
import com.eldarel.common.model.network.response.PerkResponse
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A referral perk of a card: its share texts, link and survey.
 */
@Parcelize
@Serializable
data class Referral(
    @ColumnInfo(name = "user_perk_id") val userPerkId: Int,
    val sms: PerkType?,
    val link: PerkType?,
    @ColumnInfo(name = "card_no") val cardNo: String?,
    val programId: String?,
    /** The card whose referral it is. */
    val cardProgramId: Int,
    val expiredDate: String?,
    val referralLink: String?,
    val referralCaption: String?,
    val brand: String?,
    val description: String?,
    val image: String?,
    val surveyQuestion: List<PerkResponse.SurveyQuestion>?,
    val perkType: String?,
    val programName: String?,
    val rewardName: String?,
    val cardInventoryId: Int?
) : Parcelable {
    val imageUrl get() = image
    val title get() = rewardName
    val expiryDate get() = expiredDate
    /** What a share sends: the caption, then the link. */
    val shareText get() = listOfNotNull(referralCaption, referralLink).joinToString("\n")

    /** A share channel's text. */
    @Parcelize
    @Serializable
    data class PerkType(val text: String? = null) : Parcelable
}
