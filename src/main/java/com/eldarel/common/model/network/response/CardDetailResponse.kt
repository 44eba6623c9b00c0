/*
 * Decodes a card's full detail: the required card record plus optional blocks for its owner,
 * merchant, loyalty, program, subscription, referral, and many types reused from the cached
 * CardDetail entity and from other packages. Only card lacks a default, so a payload without it
 * fails to decode. Loyalty, program, info, config and conditions fall back to all-default
 * instances and ambassador to an empty list, so callers read these without null checks, while the
 * other blocks stay null when absent. CardSubscription is the only nested type with logic: it
 * derives from its status text and end time whether the card counts as subscribed.
 */
package com.eldarel.common.model.network.response

import android.os.Parcelable
import com.eldarel.common.model.app.Referral
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * activeCard reuses the Card shape but is nullable, unlike card. Thanks to the default instances,
 * a payload missing loyalty still yields loyalty.points as 0.0 rather than a null block.
 */
@Serializable
data class CardDetailResponse(
    val name: String? = null,
    val cardImage: String? = null,
    val card: Card,
    val activeCard: Card? = null,
    val user: User? = null,
    val merchant: Merchant? = null,
    val loyalty: Loyalty = Loyalty(),
    val program: Program = Program(),
    val info: Info = Info(),
    val config: Config = Config(),
    val garmeVio: CardDetail.GarmeVioEntity? = null,
    val referral: Referral? = null,
    val cardSubscription: CardSubscription? = null,
    val menus: List<CardDetail.Menu>? = null,
    val walletId: Long? = null,
    val conditions: Conditions = Conditions(),
    val banner: List<CardDetail.Banner>? = null,
    val missionCycle: List<Cycle>? = null,
    val balances: List<com.eldarel.wallet.datasource.model.BalanceModel>? = null,
    val cardAcceptance: List<StoreDetailResponse>? = null,
    val deliveryOrder: CardDetail.DeliveryOrder? = null,
    val foodOrder: CardDetail.FoodOrder? = null,
    val ambassador: List<CardDetail.Ambassador> = emptyList(),
    val leadGeneration: List<CardDetail.LeadGeneration>? = null,
    val customCheckoutField: CardDetail.CustomCheckoutField? = null,
    val subscriptions: List<CardDetail.Subscription>? = null,
    val alias: CardAlias? = null,
    val buyback: CardDetail.Buyback? = null,
    val orderHistoryUrl: String? = null,
) {
    /**
     * Card record where id and cardNumber are required, and cardId and number are separate
     * optional fields. isExpired and isNicknameEnabled default to false, but showDescription stays
     * null when absent, so callers must tell unset from false.
     */
    @Serializable
    data class Card(
        val id: String,
        val cardId: String? = null,
        val number: String? = null,
        val cardNumber: String,
        val status: String? = null,
        val isExpired: Boolean = false,
        val isNicknameEnabled: Boolean = false,
        val showDescription: Boolean? = null,
        val description: String? = null,
        val group: String? = null,
        val expiredAt: String? = null,
        val distributionId: String? = null,
    )

    /** What the card may do now; the names are the cached card's conditions. */
    @Serializable
    data class Conditions(
        val isSuspended: Boolean = false,
        val isChatAllowed: Boolean = false,
        val isActive: Boolean = false,
        val isRedeemAllowed: Boolean = false,
        val isTransactionAllowed: Boolean = false,
        val isPayAllowed: Boolean = false,
        val isScanToEarnAllowed: Boolean = false,
        val isAvalableForOnlineRedemption: Boolean = false,
        val isPointProgram: Boolean = false,
        val isStamps: Boolean = false,
        val requireRegister: Boolean = false,
        val isShopAllowed: Boolean = false,
        val isFixedAddress: Boolean = false,
        val isExtTransactionAllowed: Boolean = false,
        val allowMixPayment: Boolean = false,
        val enableChannelIncentive: Boolean = false,
        val showActivityMission: Boolean = false,
        val isExpired: Boolean = false,
        val isBalanceEnabled: Boolean = false,
    )

    /**
     * Holds only the owner's phone number, which is null when absent.
     */
    @Serializable
    data class User(
        val phoneNumber: String? = null,
    )

    /**
     * Merchant currency settings in which decimalPlaces, decimal and currencyDecimal are three
     * independent nullable fields, and nothing here reconciles them.
     */
    @Serializable
    data class Merchant(
        val name: String? = null,
        val code: String? = null,
        val decimalPlaces: Int? = null,
        val country: String? = null,
        val currency: String? = null,
        val currencyCode: String? = null,
        val currencySymbol: String? = null,
        val decimal: Int? = null,
        val currencyDecimal: Int? = null,
    )

    /**
     * Loyalty state where points default to 0.0 and wallets to an empty list. The level and wallet
     * entries reuse the wallet datasource's Loyalty types.
     */
    @Serializable
    data class Loyalty(
        val customer: Customer? = null,
        val needsRegistration: Boolean = false,
        val tierCode: String? = null,
        val points: Double = 0.0,
        val level: com.eldarel.wallet.datasource.model.Loyalty.Level? = null,
        val wallets: List<com.eldarel.wallet.datasource.model.Loyalty.Wallet> = emptyList(),
    ) {
        // Identity of the loyalty customer, with every field optional.
        @Serializable
        data class Customer(
            val id: Int? = null,
            val name: String? = null,
            val phone: String? = null,
        )
    }

    /**
     * Program settings where stampRequired defaults to 1.0 rather than 0.0 and distributors to an
     * empty list, while every other field stays null when absent.
     */
    @Serializable
    data class Program(
        val id: Int? = null,
        val type: String? = null,
        val membershipIds: List<Int>? = null,
        val policyType: String? = null,
        val customerRules: List<com.eldarel.common.model.app.CustomerDataRules>? = null,
        val promotions: List<Int>? = null,
        val isRegistrationForm: Boolean? = null,
        val registrationForms: List<RegistrationForm>? = null,
        val cardProgramProfile: CardProgramProfile? = null,
        val expiryType: String? = null,
        val stampRequired: Double = 1.0,
        val distributors: List<CardDetail.Program.Distributor> = emptyList(),
    ) {
        /**
         * Holds only the program profile's image URL.
         */
        @Serializable
        data class CardProgramProfile(
            val imageUrl: String? = null,
        )
    }

    /**
     * Card identity info: cardId is non-null with its own default, and isGlobalIdRequired is false
     * when absent.
     */
    @Serializable
    data class Info(
        val cardId: String = "",
        val cardToken: String? = null,
        val globalIdType: String? = null,
        val isGlobalIdRequired: Boolean = false,
    )

    /**
     * Whether a customer form is required, which is false when the key is absent.
     */
    @Serializable
    data class Config(
        val isCustomerFormRequired: Boolean = false,
    )

    /**
     * Parcelable subscription state whose getters derive from status and endAt. isSubscribed is
     * true for an active status whatever endAt holds, and for a cancelled status only while
     * isExpired is false. A cancelled status whose endAt is still in the future therefore counts
     * as subscribed, and one whose endAt has passed does not.
     */
    @Parcelize
    @Serializable
    data class CardSubscription(
        val subscriptionNo: String? = null,
        val startAt: String? = null,
        val endAt: String? = null,
        val status: String? = null,
        val source: String? = null,
        val isDailyReward: Boolean = false,
        val payment: Payment? = null,
        val subscriptionProgram: SubscriptionProgram? = null,
        val dailyRewards: List<DailyRewards>? = null,
    ) : Parcelable {
        /** The subscribed program's subscription id. */
        val subscriptionId: Int? get() = subscriptionProgram?.subscriptionId
        /**
         * The match ignores case, so "ACTIVE" also counts, and a null status gives false.
         */
        val isActive: Boolean get() = status.equals("active", ignoreCase = true)
        /**
         * Uses the same case-insensitive rule; a status that is neither active nor cancelled makes
         * isSubscribed false.
         */
        val isCancelled: Boolean get() = status.equals("cancelled", ignoreCase = true)
        /** Subscribed while active, and while a cancelled subscription's paid period runs. */
        val isSubscribed: Boolean get() = isActive || (isCancelled && !isExpired)
        /** A daily-reward subscription hands out vouchers. */
        val hasVoucher: Boolean get() = isDailyReward
        /**
         * Returns endAt itself, the same value that nextBillingDate returns.
         */
        val expiredDate: String? get() = endAt
        /**
         * Parses endAt with Instant.parse and compares it with the current clock. A null endAt, or
         * one that parse rejects, such as a date with no time, yields false, so a cancelled
         * subscription with such an endAt still counts as subscribed.
         */
        val isExpired: Boolean
            get() = endAt?.let { runCatching { java.time.Instant.parse(it).isBefore(java.time.Instant.now()) }.getOrNull() } == true

        /** The end of the paid period, when the next payment falls due. */
        val nextBillingDate: String? get() = endAt

        /** How it is paid: isEnabled for a recurring payment; response carries the gateway's message. */
        @Parcelize
        @Serializable
        data class Payment(
            val type: String? = null,
            val isEnabled: Boolean? = null,
            val response: Response? = null,
        ) : Parcelable {
            /**
             * The gateway's reply message, which is null when absent.
             */
            @Parcelize
            @Serializable
            data class Response(val message: String? = null) : Parcelable
        }

        /**
         * A separate type from the app-level SubscriptionProgram, with more fields, all nullable.
         * price is numeric, while priceText, realPrice and profit are strings.
         */
        @Parcelize
        @Serializable
        data class SubscriptionProgram(
            val id: Int? = null,
            val name: String? = null,
            val status: String? = null,
            val tierId: Int? = null,
            val subscriptionId: Int? = null,
            val segmentId: Int? = null,
            val period: String? = null,
            val periodCount: Int? = null,
            val price: Double? = null,
            val priceText: String? = null,
            val realPrice: String? = null,
            val profit: String? = null,
            val imageUrl: String? = null,
            val description: String? = null,
            val isRenewable: Boolean? = null,
        ) : Parcelable

        /**
         * Declares no properties, so no daily-reward field is held here.
         */
        @Parcelize
        @Serializable
        class DailyRewards : Parcelable
    }

    /**
     * Holds only the card's original number, which is null when absent.
     */
    @Serializable
    data class CardAlias(
        val originalNumber: String? = null,
    )
}
