package mapper

import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.response.PerkResponse

object CashierMapper {
    /** A referral perk as the referral screen shows it: its link, share caption, SMS text and survey. */
    fun toReferral(perk: PerkResponse) = Referral(
        userPerkId = perk.userPerkId ?: 0,
        sms = perk.sms?.let { Referral.PerkType(it) },
        link = perk.referralLink?.let { Referral.PerkType(it) },
        cardNo = null,
        programId = perk.programId,
        cardProgramId = perk.programId?.toIntOrNull() ?: 0,
        expiredDate = perk.expiredDate,
        referralLink = perk.referralLink,
        referralCaption = perk.shareText,
        brand = null,
        description = perk.description,
        image = perk.imageUrl,
        surveyQuestion = perk.questions,
        perkType = perk.perkType,
        programName = null,
        rewardName = perk.title ?: perk.name,
        cardInventoryId = null,
    )
}
