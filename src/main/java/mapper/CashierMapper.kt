package mapper

import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.response.OpenMembershipListResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.QRParseResponse
import com.eldarel.common.model.network.response.TerminalCheckResponse
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership
import com.eldarel.wallet.datasource.model.UseAtCashierModel

/** The app's answers as its screens and caches take them: a referral perk, the card on its way to a cashier's terminal, a listed open membership. */
object CashierMapper {
    /** A referral perk as the referral screen shows it: its link, share caption, SMS text, survey and reward. */
    fun toReferral(perk: PerkResponse) = Referral(
        userPerkId = perk.userPerkId ?: 0,
        sms = perk.sms?.let { Referral.PerkType(it) },
        link = perk.referralLink?.let { Referral.PerkType(it) },
        cardNo = null,
        programId = perk.programId,
        cardProgramId = perk.cardId ?: 0,
        expiredDate = perk.expiredDate,
        referralLink = perk.referralLink,
        referralCaption = perk.shareText,
        brand = null,
        description = perk.description,
        image = perk.imageUrl,
        surveyQuestion = perk.questions,
        perkType = perk.perkType,
        programName = null,
        rewardName = perk.rewardDetail?.kind,
        cardInventoryId = null,
    )

    /** The card joined with the terminal that a typed code named. */
    fun fromTerminalCheck(response: TerminalCheckResponse, title: String?, subtitle: String?, qrData: String, uid: String?) =
        UseAtCashierModel(title, subtitle, qrData, uid, response.terminalCode, response.storeId, response.storeName)

    /** The card joined with the terminal that a cashier's QR named. */
    fun fromQrParse(response: QRParseResponse, title: String?, subtitle: String?, qrData: String, uid: String?) =
        UseAtCashierModel(title, subtitle, qrData, uid, response.terminalCode, response.storeId, response.storeName)

    /** A listed open membership as its cached row; index keeps the server's order. */
    fun toEntity(row: OpenMembershipListResponse.Row, index: Int, countryCode: String?) = OpenMembership(
        id = row.id,
        countryCode = countryCode,
        categoryId = row.categoryId,
        categoryName = row.categoryName,
        iconUrl = row.iconUrl,
        isLocked = row.isLocked,
        isSubscription = row.isSubscription,
        merchantName = row.merchantName,
        programId = row.programId,
        programName = row.programName,
        subscriptionPriceTag = row.subscriptionPriceTag,
        updatedAt = row.updatedAt,
        createdAt = row.createdAt,
        registered = row.registered,
        index = index,
        customerBenefit = row.customerBenefit,
        distance = row.distance
    )
}
