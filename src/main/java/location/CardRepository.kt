package location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.push.NotificationBroadcast
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.MoveGroupRequest
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.CardVoucherResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.Loyalty
import app.location.RewardService
import app.location.ScopedViewModels
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One card's detail for the card detail screen and its sections (one instance per open card, in
 * the "card_detail" Koin scope): the backend's answer, its cached form, the card's perks and
 * vouchers, and the card's pending reward notifications.
 */
class CardRepository(val cardNumber: String) : KoinComponent, RewardService {

    enum class RegistrationAction { FALSE, TRUE, SHOW_FIRST }

    private companion object {
        val REWARD_TYPES = setOf("MISSION_APPROVED", "REWARD_MGL")
    }

    private val api: MerchantWalletApi by inject()
    val db: CacheDatabase by inject()
    private val appDb: AppDatabase by inject()

    val cardDetailResponse = MutableLiveData<CardDetailResponse?>()
    val cardDetail: LiveData<CardDetail?> = db.historyDao().getCardDetail(cardNumber)
    val perks = MutableLiveData<List<PerkResponse>>()
    val vouchers = MutableLiveData<List<CardVoucherResponse>>()
    val redeemItems = MutableLiveData<List<Item>>()
    val uiEvents = MutableLiveData<Resource<*>>()
    val loading: LiveData<Boolean> = uiEvents.map { it is Resource.Loading }
    val enrollmentStatus = MutableLiveData<RegistrationAction?>()

    /** Unread card rewards (a mission approved, a membership reward) still to be congratulated on. */
    val notifications: LiveData<List<NotificationBroadcast>> =
        appDb.notificationDao().observeNotifications().map { list -> list.filter { !it.isRead && it.type in REWARD_TYPES } }

    fun detailFlow(): LiveData<CardDetail?> = cardDetail

    override fun cardDetailResponse(): LiveData<Resource<*>> = uiEvents

    override suspend fun getStores(walletId: Long) {
        fetchCardDetail(walletId)
    }

    private var user: String = ""

    /** The signed-in user's id, known once the card has been loaded. */
    fun userId(): String = user

    /** A section's reload: the cache and lists follow, the screen shows no loading for it. */
    suspend fun load() = fetchCardDetail(cardDetail.value?.walletId ?: 0L, quiet = true)

    suspend fun refreshCard() = fetchCardDetail(cardDetail.value?.walletId ?: 0L)

    /**
     * Loads the card from the backend into the cache, then its perks and vouchers. The answer says
     * whether the card still waits for its owner's registration.
     */
    suspend fun fetchCardDetail(walletId: Long, quiet: Boolean = false): CardDetailResponse? {
        if (!quiet) uiEvents.postValue(Resource.Loading)
        user = appDb.userDao().fetchUser()?.id?.toString() ?: user
        val result = safeApiCall { api.getCardDetail(no = cardNumber) }
        if (result is Resource.ResourceSuccess) {
            val response = result.data
            cardDetailResponse.postValue(response)
            db.bankDao().insertCard(response.toCardDetail(walletId))
            val perkResult = safeApiCall { api.getPerks(cardID = response.card.id.toInt()) }
            perks.postValue((perkResult as? Resource.ResourceSuccess)?.data ?: emptyList())
            val voucherResult = safeApiCall { api.cardEvoucher(number = cardNumber) }
            vouchers.postValue((voucherResult as? Resource.ResourceSuccess)?.data ?: emptyList())
            val itemResult = safeApiCall {
                api.getItems(cardNo = cardNumber, categoryId = null, programId = response.program.id.toString(), perPage = 5, page = 1)
            }
            redeemItems.postValue((itemResult as? Resource.ResourceSuccess)?.data?.data?.map { it.toItem() } ?: emptyList())
            // Only the screen's own load asks; the sections' quiet reloads of the same card don't.
            if (!quiet && response.loyalty.needsRegistration) enrollmentStatus.postValue(RegistrationAction.TRUE)
        }
        if (!quiet) uiEvents.postValue(result)
        return (result as? Resource.ResourceSuccess)?.data
    }

    /** After the card moved between wallet groups: the cached card follows the server. */
    suspend fun refreshWalletCards() = load()

    suspend fun syncPendingSubscription() = load()

    suspend fun deleteCardEntity(number: String) = db.bankDao().deleteCardByNumber(number)

    suspend fun updateCardStatus(number: String) = load()

    fun savePendingNotification(data: NotificationBroadcast) = appDb.notificationDao().insert(data)

    fun updateNotification(data: NotificationBroadcast) = appDb.notificationDao().update(data.copy(isRead = true))
}

/** The open card's repository, from the card detail screen's Koin scope. */
fun KoinComponent.scopedRepository(): CardRepository = ScopedViewModels.scope(this).get()

/**
 * The card detail answer as the detail screen caches it. A hidden card (group "hide") reads as
 * archived.
 */
private fun CardDetailResponse.toCardDetail(walletId: Long): CardDetail {
    val cardId = card.id.toInt()
    return CardDetail(
        id = cardId,
        walletId = this.walletId ?: walletId,
        number = card.cardNumber,
        displayNumber = card.number ?: card.cardNumber,
        image = cardImage ?: program.cardProgramProfile?.imageUrl,
        expiredAt = card.expiredAt,
        iconUrl = program.cardProgramProfile?.imageUrl,
        card = CardDetail.Card(
            id = cardId,
            no = card.cardNumber,
            maskedId = card.number,
            distributionId = card.distributionId,
            group = card.group,
            pin = null,
            hasExpiry = card.expiredAt != null,
            status = if (card.group == MoveGroupRequest.MoveTo.HIDE.value) "archived" else card.status
        ),
        balances = balances.orEmpty(),
        loyalty = Loyalty(tierCode = loyalty.tierCode, points = loyalty.points, level = loyalty.level, customer = loyalty.customer, wallets = loyalty.wallets),
        conditions = with(conditions) {
            CardDetail.Condition(
                isSuspended, isChatAllowed, isActive, isRedeemAllowed, isTransactionAllowed, isPayAllowed,
                isScanToEarnAllowed, isAvalableForOnlineRedemption, isPointProgram, isStamps, requireRegister,
                isShopAllowed, isFixedAddress, isExtTransactionAllowed, allowMixPayment, enableChannelIncentive,
                showActivityMission, isExpired, isBalanceEnabled
            )
        },
        ambassador = ambassador,
        programId = program.id?.toString(),
        program = CardDetail.Program(
            type = program.type,
            pointDistributions = program.distributors.map { it.id },
            expiryType = program.expiryType,
            stampRequired = program.stampRequired,
            distributors = program.distributors
        ),
        cardSubscription = cardSubscription,
        subscriptions = subscriptions,
        referral = referral,
        merchant = CardDetail.Merchant(code = merchant?.code, name = merchant?.name, decimalPlaces = merchant?.decimalPlaces, country = merchant?.country,
            currency = merchant?.currency, currencyCode = merchant?.currencyCode, currencySymbol = merchant?.currencySymbol,
            decimal = merchant?.decimal, currencyDecimal = merchant?.currencyDecimal),
        alias = alias,
        buyback = buyback,
        deliveryOrder = deliveryOrder ?: CardDetail.DeliveryOrder(false, null, null),
        banner = banner,
        garmeVio = garmeVio,
        cardAcceptance = cardAcceptance,
        foodOrder = foodOrder,
        customCheckoutField = customCheckoutField,
        missionCycle = missionCycle,
        leadGeneration = leadGeneration,
        menus = menus,
        orderHistoryUrl = orderHistoryUrl,
        cardName = name
    )
}
