/*
 * Converts nested server and cache objects to and from JSON text, so Room can keep each one in a
 * single column. Every converter goes through write or read, and both pass null through unchanged.
 * Each list type has one ListSerializer, built once per converter instance and reused. Decoding
 * ignores keys the model classes lack, so stored JSON with extra fields still reads back, but
 * malformed text or text missing a required field makes decoding throw.
 */
package converter

import androidx.room.TypeConverter
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.response.CardDetailResponse.CardSubscription
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.common.model.network.response.WalletResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.BalanceModel
import com.eldarel.wallet.datasource.model.Loyalty
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Room type converter that stores nested server objects as JSON text.
 */
class JsonConverter {
    /**
     * Shared by write and read. ignoreUnknownKeys lets a column written from a model with more
     * fields decode into one with fewer.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A null value stays null, so Room stores SQL NULL rather than the JSON literal null.
     */
    private fun <T> write(serializer: KSerializer<T>, value: T?): String? = value?.let { json.encodeToString(serializer, it) }

    /**
     * A NULL column gives null without parsing. Any non-null text, including an empty string, must
     * be valid JSON for this serializer, or the decode throws out of the Room read.
     */
    private fun <T> read(serializer: KSerializer<T>, text: String?): T? = text?.let { json.decodeFromString(serializer, it) }

    /**
     * List serializers are built once here instead of on every conversion. Each element type gets
     * its own, because the element serializer decides how items are encoded.
     */
    private val egiftList = ListSerializer(WalletResponse.EgiftList.serializer())
    private val balanceList = ListSerializer(BalanceModel.serializer())
    private val ambassadorList = ListSerializer(CardDetail.Ambassador.serializer())
    private val subscriptionList = ListSerializer(CardDetail.Subscription.serializer())
    private val bannerList = ListSerializer(CardDetail.Banner.serializer())
    private val storeList = ListSerializer(StoreDetailResponse.serializer())
    private val dailyRewardList = ListSerializer(CardSubscription.DailyRewards.serializer())
    private val surveyQuestionList = ListSerializer(PerkResponse.SurveyQuestion.serializer())
    private val stringList = ListSerializer(String.serializer())

    /**
     * fromEgiftList and toJson encode the same input type the same way, so text from either one
     * reads back through fromJson.
     */
    @TypeConverter fun fromEgiftList(value: List<WalletResponse.EgiftList>?): String? = write(egiftList, value)
    @TypeConverter fun toJson(value: List<WalletResponse.EgiftList>?): String? = write(egiftList, value)
    @TypeConverter fun fromJson(text: String?): List<WalletResponse.EgiftList>? = read(egiftList, text)

    @TypeConverter fun fromBalanceList(value: List<BalanceModel>?): String? = write(balanceList, value)
    @TypeConverter fun toBalanceList(text: String?): List<BalanceModel>? = read(balanceList, text)

    @TypeConverter fun fromLoyalty(value: Loyalty?): String? = write(Loyalty.serializer(), value)
    @TypeConverter fun toLoyalty(text: String?): Loyalty? = read(Loyalty.serializer(), text)

    @TypeConverter fun fromAmbassadorList(value: List<CardDetail.Ambassador>?): String? = write(ambassadorList, value)
    @TypeConverter fun toAmbassadorList(text: String?): List<CardDetail.Ambassador>? = read(ambassadorList, text)

    @TypeConverter fun fromProgram(value: CardDetail.Program?): String? = write(CardDetail.Program.serializer(), value)
    @TypeConverter fun toProgram(text: String?): CardDetail.Program? = read(CardDetail.Program.serializer(), text)

    @TypeConverter fun fromSubscriptionList(value: List<CardDetail.Subscription>?): String? = write(subscriptionList, value)
    @TypeConverter fun toSubscriptionList(text: String?): List<CardDetail.Subscription>? = read(subscriptionList, text)

    @TypeConverter fun fromMerchant(value: CardDetail.Merchant?): String? = write(CardDetail.Merchant.serializer(), value)
    @TypeConverter fun toMerchant(text: String?): CardDetail.Merchant? = read(CardDetail.Merchant.serializer(), text)

    @TypeConverter fun fromBannerList(value: List<CardDetail.Banner>?): String? = write(bannerList, value)
    @TypeConverter fun toBannerList(text: String?): List<CardDetail.Banner>? = read(bannerList, text)

    @TypeConverter fun fromGarmeVio(value: CardDetail.GarmeVioEntity?): String? = write(CardDetail.GarmeVioEntity.serializer(), value)
    @TypeConverter fun toGarmeVio(text: String?): CardDetail.GarmeVioEntity? = read(CardDetail.GarmeVioEntity.serializer(), text)

    /**
     * Whole store responses are kept in one column, so every store in the list goes through JSON
     * on each read or write of the row.
     */
    @TypeConverter fun fromStoreList(value: List<StoreDetailResponse>?): String? = write(storeList, value)
    @TypeConverter fun toStoreList(text: String?): List<StoreDetailResponse>? = read(storeList, text)

    @TypeConverter fun fromPayment(value: CardSubscription.Payment?): String? = write(CardSubscription.Payment.serializer(), value)
    @TypeConverter fun toPayment(text: String?): CardSubscription.Payment? = read(CardSubscription.Payment.serializer(), text)

    @TypeConverter fun fromSubscriptionProgram(value: CardSubscription.SubscriptionProgram?): String? = write(CardSubscription.SubscriptionProgram.serializer(), value)
    @TypeConverter fun toSubscriptionProgram(text: String?): CardSubscription.SubscriptionProgram? = read(CardSubscription.SubscriptionProgram.serializer(), text)

    @TypeConverter fun fromDailyRewardList(value: List<CardSubscription.DailyRewards>?): String? = write(dailyRewardList, value)
    @TypeConverter fun toDailyRewardList(text: String?): List<CardSubscription.DailyRewards>? = read(dailyRewardList, text)

    @TypeConverter fun fromPerkType(value: Referral.PerkType?): String? = write(Referral.PerkType.serializer(), value)
    @TypeConverter fun toPerkType(text: String?): Referral.PerkType? = read(Referral.PerkType.serializer(), text)

    /**
     * Each pair must use the same serializer in both directions. Text written for one element type
     * does not decode as another.
     */
    @TypeConverter fun fromSurveyQuestionList(value: List<PerkResponse.SurveyQuestion>?): String? = write(surveyQuestionList, value)
    @TypeConverter fun toSurveyQuestionList(text: String?): List<PerkResponse.SurveyQuestion>? = read(surveyQuestionList, text)

    /**
     * A plain string list becomes a JSON array: listOf("a", "b") is stored as ["a","b"] and reads
     * back as the same list. An empty list is stored as [], which is different from NULL.
     */
    @TypeConverter fun fromStringList(value: List<String>?): String? = write(stringList, value)
    @TypeConverter fun toStringList(text: String?): List<String>? = read(stringList, text)
}
