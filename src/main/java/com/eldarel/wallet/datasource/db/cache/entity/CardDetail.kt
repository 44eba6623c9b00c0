package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.wallet.datasource.model.BalanceModel
import com.eldarel.wallet.datasource.model.Loyalty
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * A card's detail as cached for its detail screen; nested server objects are kept as JSON text.
 */
@Entity(indices = [Index(value = ["programId"], unique = true), Index(value = ["number"], unique = true), Index(value = ["id"], unique = true)])
data class CardDetail(
    @PrimaryKey val id: Int,
    val walletId: Long,
    val number: String,
    val displayNumber: String,
    val image: String?,
    val expiredAt: String?,
    val iconUrl: String?,
    @Embedded(prefix = "card_") val card: Card,
    val balances: List<BalanceModel>,
    val loyalty: Loyalty?,
    @Embedded(prefix = "conditions_") val conditions: Condition,
    val ambassador: List<Ambassador>,
    val programId: String?,
    val program: Program,
    @Embedded(prefix = "cardSubscription_") val cardSubscription: CardDetailResponse.CardSubscription?,
    val subscriptions: List<Subscription>?,
    @Embedded(prefix = "referral_") val referral: Referral?,
    val merchant: Merchant?,
    @Embedded(prefix = "alias_") val alias: CardDetailResponse.CardAlias?,
    @Embedded(prefix = "buyback_") val buyback: Buyback?,
    @Embedded(prefix = "delivery_") val deliveryOrder: DeliveryOrder,
    val banner: List<Banner>?,
    val garmeVio: GarmeVioEntity?,
    val cardAcceptance: List<StoreDetailResponse>?,
    @Embedded(prefix = "foodOrder_") val foodOrder: FoodOrder?,
    @Embedded(prefix = "customField_") val customCheckoutField: CustomCheckoutField?,
    val missionCycle: List<Cycle>?,
    val leadGeneration: List<LeadGeneration>?,
    val menus: List<Menu>?,
    val orderHistoryUrl: String?,
    val cardName: String?
) {
    data class Card(
        val id: Int,
        val no: String?,
        val maskedId: String?,
        val distributionId: String?,
        val group: String?,
        val pin: String?,
        val hasExpiry: Boolean?,
        val status: String?
    )

    data class Condition(
        val isSuspended: Boolean,
        val isChatAllowed: Boolean,
        val isActive: Boolean,
        val isRedeemAllowed: Boolean,
        val isTransactionAllowed: Boolean,
        val isPayAllowed: Boolean,
        val isScanToEarnAllowed: Boolean,
        val isAvalableForOnlineRedemption: Boolean,
        val isPointProgram: Boolean,
        val isStamps: Boolean,
        val requireRegister: Boolean,
        val isShopAllowed: Boolean,
        val isFixedAddress: Boolean,
        val isExtTransactionAllowed: Boolean,
        val allowMixPayment: Boolean,
        val enableChannelIncentive: Boolean,
        val showActivityMission: Boolean,
        val isExpired: Boolean,
        val isBalanceEnabled: Boolean
    ) {
        /** The card may transact (earn, redeem, shop, order). */
        val isEnabled: Boolean get() = isTransactionAllowed
        val isAllowShop: Boolean get() = isShopAllowed
    }

    @Serializable
    data class Buyback(
        val buybackAbsorbBy: String? = null,
        val chargeRate: Double = 0.0,
        val feePct: Double = 0.0,
        val categoryName: String? = null
    )

    @Serializable
    data class DeliveryOrder(
        val isActive: Boolean = false,
        val deliveryCode: String? = null,
        val deliveryUrl: UrlType? = null
    ) {
        val urlType: UrlType? get() = deliveryUrl

        /** The ordering page: an outside page ([isExternal]) opens as it is; the merchant's own needs the card's delivery code. */
        @Serializable
        data class UrlType(val value: String? = null, val isExternal: Boolean = false)

        /** Stores the delivery URL as JSON text in one column. */
        class UrlTypeConverter {
            @TypeConverter
            fun fromUrlType(value: UrlType?): String? = value?.let { json.encodeToString(UrlType.serializer(), it) }

            @TypeConverter
            fun toUrlType(text: String?): UrlType? = text?.let { json.decodeFromString(UrlType.serializer(), it) }
        }
    }

    @Serializable
    data class FoodOrder(val isActive: Boolean = false, val url: String? = null)

    /** The questions the card asks at checkout (each answered with 6 characters, or left blank). */
    @Serializable
    data class CustomCheckoutField(val isActive: Boolean, @ColumnInfo(name = "field") val field: List<String>?)

    /** A dynamic-reward program's rewards on this card. */
    @Serializable
    data class GarmeVioEntity(
        val rewards: List<GarmeVio> = emptyList(),
        val stores: List<StoreDetailResponse>? = null
    ) {
        /**
         * One reward: status "available", "on_hold" (claimed, holdId names the claim) or "used";
         * isRedeemable while it is available, isLockedUntilTomorrow while it is available but the
         * card has claimed its reward for today.
         */
        @Parcelize
        @Serializable
        data class GarmeVio(
            val rewardId: Int = 0,
            val name: String? = null,
            val imageUrl: String? = null,
            val status: String? = null,
            val isRedeemable: Boolean = false,
            val holdId: Int? = null,
            val expiredDate: String? = null,
            val isLockedUntilTomorrow: Boolean = false
        ) : Parcelable {
            /** The status the server gives a reward that is active for the time being. */
            fun isTempActive() = status == "temp_active"

            /** "Valid until 17 Mar 2027"; nothing for a reward that does not expire. */
            fun getExpiryText(context: android.content.Context): String =
                expiredDate?.let { context.getString(com.eldarel.suntory.R.string.label_pdr_reward_expiry, app.common.ui.DateUtils.formatDate(it)) } ?: ""
        }
    }

    /** A franchise program the card's owner sells items for. */
    @Serializable
    data class Ambassador(val id: Int = 0, val name: String? = null)

    /** The card's program; type "garmeVio" marks a dynamic-reward program. */
    @Serializable
    data class Program(
        val type: String? = null,
        val pointDistributions: List<Int> = emptyList(),
        val expiryType: String? = null,
        val stampRequired: Double = 1.0,
        val distributors: List<Distributor> = emptyList()
    ) {
        /** A distribution channel of the program: a distributor whose stores take the card. */
        @Parcelize
        @Serializable
        data class Distributor(val id: Int, val name: String? = null, val code: String? = null) : Parcelable
    }

    /** One of the card's subscriptions, by its number. */
    @Serializable
    data class Subscription(val subscriptionNo: String? = null)

    /**
     * The merchant: its code, name, logo, and contact (a phone number, or "fb;page" / "viber;uri"); its
     * currency (as amounts show it, its code and symbol) and the currency's decimal places.
     */
    @Serializable
    data class Merchant(val code: String? = null, val name: String? = null, val phone: String? = null, val decimalPlaces: Int? = null, val country: String? = null, val defaultAmount: Int? = null, val id: Int? = null, val cardTypes: List<String>? = null, val logo: String? = null,
        val currency: String? = null, val currencyCode: String? = null, val currencySymbol: String? = null, val decimal: Int? = null, val currencyDecimal: Int? = null) {
        /** The card types the catalog's variants are kept for; none: every card. */
        fun supportedCardTypes() = cardTypes
    }

    /** A header banner: its image, and where a tap leads (a web page or a perk deep link). */
    @Serializable
    data class Banner(
        val image: String? = null,
        val link: String? = null,
        val type: Type? = null,
        val isClickable: Boolean? = null
    ) {
        @Serializable
        enum class Type { WEBSITE, PERK }
    }

    @Serializable
    data class LeadGeneration(val id: String? = null, val name: String? = null) : java.io.Serializable {
        object Converter : ListConverter<LeadGeneration>(serializer())
    }

    /**
     * A server-driven action button: what it does ([type]), its place ([key], ascending), label,
     * icon image ([url]) and whether it shows.
     */
    @Serializable
    data class Menu(
        val type: Type = Type.Undefined(),
        val key: Int = 0,
        val title: String? = null,
        val url: String? = null,
        val isVisible: Boolean = true,
    ) {
        @Serializable
        sealed class Type {
            /** One of the app's own actions. */
            @Serializable
            data class InApp(val key: Key) : Type()

            @Serializable
            data class Privilege(val privilegeId: String? = null) : Type()

            /** A web page; its url may hold {{placeholders}} for the user and card. */
            @Serializable
            data class ExternalLink(val url: String? = null) : Type()

            @Serializable
            data class Undefined(val typeName: String? = null, val key: String? = null) : Type()
        }

        /** An in-app action; a key this app doesn't know comes as [UNDEFINED] with its raw value. */
        @Serializable
        sealed class Key {
            @Serializable
            object HISTORY : Key()

            @Serializable
            object MY_VOUCHER : Key()

            @Serializable
            object CONTACT_US : Key()

            @Serializable
            object CLAIM_POINT : Key()

            @Serializable
            object REDEEM : Key()

            @Serializable
            object SHOP : Key()

            @Serializable
            object ORDER : Key()

            @Serializable
            object REDEEM_MEAL : Key()

            @Serializable
            object PRIVILEGE : Key()

            @Serializable
            object SCAN_TO_EARN : Key()

            @Serializable
            object MISSION_ACTIVITIES : Key()

            @Serializable
            object REFERRAL : Key()

            @Serializable
            object SUBSCRIPTION_INFO : Key()

            @Serializable
            object OFFER : Key()

            @Serializable
            object PAY : Key()

            @Serializable
            object SELL_ITEM : Key()

            @Serializable
            data class UNDEFINED(val value: String) : Key()
        }

        object Converter : ListConverter<Menu>(serializer())
    }

    /** Stores a list of T as JSON text in one column. */
    open class ListConverter<T>(item: KSerializer<T>) {
        private val serializer = ListSerializer(item)

        @TypeConverter
        fun fromList(list: List<T>?): String? = list?.let { json.encodeToString(serializer, it) }

        @TypeConverter
        fun toList(text: String?): List<T>? = text?.let { json.decodeFromString(serializer, it) }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
