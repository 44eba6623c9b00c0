/*
 * Builds the state for one wallet card's detail screen and runs that card's actions. Repository
 * streams for the card, its perks, vouchers and redeem items merge into wallet. Load events,
 * membership, the shown reward and the notification flag merge into promoState. Each merged value
 * is recomputed whenever any of its sources changes. Actions such as moving, deleting and
 * refreshing run on Dispatchers.IO in the view model's scope, report back on the main thread, and
 * write the local database only after a successful call.
 */
package app.ui.launch

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import com.eldarel.common.model.network.request.DeleteBulkRequest
import com.eldarel.common.model.network.request.MoveGroupRequest
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.CardVoucherResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.WalletResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail.GarmeVioEntity.GarmeVio
import com.eldarel.wallet.datasource.db.cache.entity.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.combineWith
import location.CardRepository
import app.location.ScopedViewModels
import okhttp3.ResponseBody
import app.push.NotificationBroadcast

/**
 * arguments is read only by refresh, as the fallback wallet id while no card has been loaded.
 */
class CardDetailViewModel(
    private val arguments: Bundle
) : BaseViewModel() {

    /**
     * Resolved from Koin on first use, so no API client is fetched until an action needs one.
     */
    val service: MerchantWalletApi by lazy {
        getKoin().get<MerchantWalletApi>()
    }

    /**
     * Taken from the scope bound to this view model, so every stream below comes from one
     * repository instance; the property initializers that follow already touch it during
     * construction.
     */
    val cardRepository: CardRepository by lazy {
        ScopedViewModels.scope(this).get<CardRepository>()
    }
    val wallet: LiveData<CardDetailState?>
    val reward: LiveData<Boolean>
    val isLoading: LiveData<Boolean>
    /**
     * init reads loadState, and Kotlin runs property initializers and init blocks in their order
     * in the class, so these declarations have to stay above init.
     */
    val loadState = cardRepository.uiEvents
    val registrationAction = cardRepository.enrollmentStatus
    val pendingNotifications = cardRepository.notifications
    val membership: LiveData<OpenMembershipDetailResponse?>
    val visibleGarmeVio = MutableLiveData<GarmeVio?>()
    /**
     * private set only stops callers from replacing the LiveData object; they can still set its
     * value, and each change recomputes promoState.
     */
    var notificationEnabled = MutableLiveData(false)
        private set
    val promoState: MediatorLiveData<CardDetailContent>
    var selectedIndex = 0
    var isNotificationPending = false
    /** Set once the user has answered (or declined) the location permission request. */
    var locationPermissionHandled = false
    /** Asks for the location once a card is shown; the detail answer then carries the user's position. */
    val locationPermissionRequest: LiveData<Boolean>
    /** The "More" button asks the buttons section to open its full list. */
    val moreRequested = MutableLiveData<Boolean>()
    /** True once the card has left the wallet; the screen then closes. */
    val cardRemoved = MutableLiveData<Boolean>()

    init {
        // Each of the four sources re-runs the combination with its own new value and the latest
        // values of the others, so the order in which they first emit does not matter.
        val walletLiveData = MediatorLiveData<CardDetailState?>()
        walletLiveData.addSource(
            cardRepository.cardDetail
        ) {
            combineCardDetailModel(
                walletLiveData,
                it,
                cardRepository.perks.value,
                cardRepository.vouchers.value,
                cardRepository.redeemItems.value
            )
        }
        walletLiveData.addSource(cardRepository.perks) {
            combineCardDetailModel(
                walletLiveData,
                cardRepository.cardDetail.value,
                it,
                cardRepository.vouchers.value,
                cardRepository.redeemItems.value
            )
        }
        walletLiveData.addSource(cardRepository.vouchers) {
            combineCardDetailModel(
                walletLiveData,
                cardRepository.cardDetail.value,
                cardRepository.perks.value,
                it,
                cardRepository.redeemItems.value
            )
        }
        walletLiveData.addSource(
            cardRepository.redeemItems
        ) {
            combineCardDetailModel(
                walletLiveData,
                cardRepository.cardDetail.value,
                cardRepository.perks.value,
                cardRepository.vouchers.value,
                it
            )
        }
        // Relies on CardDetailState being a data class, so an equal recombination emits nothing
        // new.
        wallet = walletLiveData.distinctUntilChanged()
        isLoading = cardRepository.loading.distinctUntilChanged()
        // Becomes true when a combined card state exists and false when it is null;
        // distinctUntilChanged keeps repeated states from asking again.
        locationPermissionRequest = wallet.map { it != null }.distinctUntilChanged()
        // True only while a load is pending and nothing has been combined yet, e.g. a first load
        // before the card is cached; once wallet holds a state, a later Loading still gives false.
        reward =
            wallet.combineWith(loadState) { second, third -> third is Resource.Loading && second == null }
                .distinctUntilChanged()
        // Rebuilt whenever the card detail response changes; switchMap drops the block made for
        // the earlier response.
        membership = cardRepository.cardDetailResponse.switchMap {
            val promotionIds = it?.program?.promotions
            liveData<OpenMembershipDetailResponse?>(scope.coroutineContext + Dispatchers.IO) {
                // Emits nothing; only inspects the promotion ids
                promotionIds?.isEmpty()
            }
        }.distinctUntilChanged()
        // Five sources feed one view state; each change re-runs computeViewState with that
        // source's new value and the latest values of the other four.
        val _viewState = MediatorLiveData<CardDetailContent>()
        _viewState.addSource(loadState) {
            computeViewState(
                _viewState,
                membership.value,
                visibleGarmeVio.value,
                notificationEnabled.value,
                cardRepository.cardDetail.value,
                it
            )
        }
        _viewState.addSource(membership) {
            computeViewState(
                _viewState,
                it,
                visibleGarmeVio.value,
                notificationEnabled.value,
                cardRepository.cardDetail.value,
                loadState.value
            )
        }
        _viewState.addSource(
            visibleGarmeVio
        ) {
            computeViewState(
                _viewState,
                membership.value,
                it,
                notificationEnabled.value,
                cardRepository.cardDetail.value,
                loadState.value
            )
        }
        _viewState.addSource(notificationEnabled) {
            computeViewState(
                _viewState,
                membership.value,
                visibleGarmeVio.value,
                it,
                cardRepository.cardDetail.value,
                loadState.value
            )
        }
        _viewState.addSource(cardRepository.cardDetail) {
            computeViewState(
                _viewState,
                membership.value,
                visibleGarmeVio.value,
                notificationEnabled.value,
                it,
                loadState.value
            )
        }
        promoState = _viewState
        // The returned LiveData is not kept
        liveData<Boolean>(scope.coroutineContext + Dispatchers.IO) {
            // Starts at false; true is emitted only after the local card row has been deleted
            // below.
            emit(false)
            val cardDetail = cardRepository.cardDetail.value ?: return@liveData
            val subscription = cardDetail.cardSubscription ?: return@liveData
            if (subscription.isActive) {
                // A null result from the sync makes the card row be deleted by number, and the
                // block then ends, so the cancelled check below is skipped.
                cardRepository.syncPendingSubscription() ?: run {
                    cardRepository.deleteCardEntity(cardDetail.number)
                    emit(true)
                    return@liveData
                }
            }
            // Reached for an active subscription whose sync returned a value, or for a
            // subscription that is not active.
            if (subscription.isCancelled) {
                cardRepository.updateCardStatus(cardDetail.number)
            }
        }
    }

    private fun combineCardDetailModel(
        liveData: MediatorLiveData<CardDetailState?>,
        cardDetail: CardDetail?,
        perks: List<PerkResponse>?,
        vouchers: List<CardVoucherResponse>?,
        redeemItems: List<Item>?
    ) {
        // If any of card detail, perks or vouchers is missing the result is null, whereas missing
        // redeem items only become an empty list.
        liveData.value =
            if (cardDetail == null || perks == null || vouchers == null) null else CardDetailState(
                cardDetail,
                perks.filter {
                    // Drops perks named "Referral Link" in any case, and perks named "Normal"
                    // whose type is "referral_sms"; e.g. name "normal" with type "REFERRAL_SMS" is
                    // dropped, while name "Normal" with type "points" is kept.
                    !it.name.equals("Referral Link", ignoreCase = true) && !(it.name.equals("Normal",
                        ignoreCase = true
                    ) && it.perkType.equals(
                        "referral_sms",
                        ignoreCase = true
                    ))
                },
                vouchers,
                redeemItems ?: emptyList()
            )
    }

    fun moveGroup(
        moveTo: MoveGroupRequest.MoveTo,
        callback: (Resource<List<WalletResponse>>) -> Unit
    ) {
        // Without a combined card state there is no wallet id, and the call returns without
        // invoking the callback at all.
        val walletId = wallet.value?.cardDetail?.walletId ?: return
        scope.launch(Dispatchers.IO) {
            // The callback runs on Main twice: first with Loading, then with the call's result.
            launch(Dispatchers.Main) {
                callback.invoke(Resource.Loading)
            }
            val result = safeApiCall {
                service.moveGroupItemWallet(
                    requestBody = MoveGroupRequest(
                        listOf(walletId),
                        moveTo.value
                    )
                )
            }
            // The wallet list is refreshed after every move, failed ones included.
            cardRepository.refreshWalletCards()
            launch(Dispatchers.Main) {
                callback.invoke(result)
            }
            // Written after the callback, only after a successful response. The card is marked
            // hidden only when moving to HIDE.
            if (result is Resource.ResourceSuccess<*>) {
                cardRepository.db.walletDao()
                    .setCardsVisible(listOf(walletId), moveTo == MoveGroupRequest.MoveTo.HIDE)
            }
        }
    }

    /**
     * Runs on IO and returns nothing, so the caller never learns whether the save succeeded.
     */
    fun postNotification(data: NotificationBroadcast) {
        scope.launch(Dispatchers.IO) {
            cardRepository.savePendingNotification(data)
        }
    }

    /**
     * Like postNotification, updates the stored notification without reporting a result.
     */
    fun markNotificationShown(data: NotificationBroadcast) {
        scope.launch(Dispatchers.IO) {
            cardRepository.updateNotification(data)
        }
    }

    fun deleteCard(callback: (Resource<ResponseBody>) -> Unit) {
        val walletId = wallet.value?.cardDetail?.walletId ?: return
        scope.launch(Dispatchers.IO) {
            launch(Dispatchers.Main) {
                callback.invoke(Resource.Loading)
            }
            val result = safeApiCall {
                service.deleteBulkWallet(
                    requestBody = DeleteBulkRequest(
                        walletIds = mutableListOf(walletId)
                    )
                )
            }
            launch(Dispatchers.Main) {
                callback.invoke(result)
            }
            // Local rows are removed only after the server confirms the delete; on failure the
            // card stays in the database.
            if (result is Resource.ResourceSuccess<*>) {
                cardRepository.db.walletDao()
                    .deleteCardsByIds(listOf(walletId))
            }
        }
    }

    /** Hides the card (moves it to the hidden group); the card, reloaded, then reads archived. */
    fun archiveCard() = moveGroup(MoveGroupRequest.MoveTo.HIDE) { onCardMoved(it) }

    /**
     * Moves the card back to the default group; after success the stored visibility flag is
     * written false, since only HIDE passes true.
     */
    fun unarchiveCard() = moveGroup(MoveGroupRequest.MoveTo.DEFAULT) { onCardMoved(it) }

    /**
     * uiEvents is the same stream as loadState, so a Loading result clears promoState to NoState
     * and, while no card is combined, turns reward true.
     */
    private fun onCardMoved(result: Resource<*>) {
        cardRepository.uiEvents.value = result
    }

    /**
     * Every step, Loading included, goes to uiEvents just as the move actions do; cardRemoved is
     * set only on success.
     */
    fun removeCard() = deleteCard { result ->
        cardRepository.uiEvents.value = result
        if (result is Resource.ResourceSuccess<*>) cardRemoved.value = true
    }

    fun refresh() {
        // The loaded card's id takes precedence; before the first load the "wallet_id" argument is
        // used, or 0 if the bundle lacks it.
        val walletId = wallet.value?.cardDetail?.walletId ?: arguments.getLong("wallet_id", 0L)
        scope.launch(Dispatchers.IO) {
            cardRepository.fetchCardDetail(walletId)
        }
    }

    /**
     * Rule order: a pending load clears the state, and missing card detail keeps the current
     * state. An active card prefers the dynamic reward, then membership, which applies only when
     * notifications are not enabled. An expired card shows the expired state only for
     * "garmeVio" programs.
     */
    private fun computeViewState(
        viewState: MediatorLiveData<CardDetailContent>,
        membership: OpenMembershipDetailResponse?,
        reward: GarmeVio?,
        notificationEnabled: Boolean?,
        cardDetail: CardDetail?,
        resource: Resource<*>?
    ) {
        if (resource is Resource.Loading) {
            viewState.postValue(CardDetailContent.NoState)
            return
        }
        val cardDetail = cardDetail ?: return
        // E.g. an active card whose reward has status "on_hold" yields OnHoldReward with its ids;
        // any other status with isRedeemable true but isLockedUntilTomorrow true yields
        // ClaimableReward(false).
        viewState.value = if (cardDetail.conditions.isActive) {
            if (reward != null) {
                if (reward.status == "on_hold") {
                    CardDetailContent.Reward.OnHoldReward(
                        reward.rewardId,
                        reward.holdId
                    )
                } else {
                    CardDetailContent.Reward.ClaimableReward(reward.isRedeemable && !reward.isLockedUntilTomorrow)
                }
            } else if (membership != null && notificationEnabled != true) {
                CardDetailContent.MembershipState(membership)
            } else {
                CardDetailContent.NoState
            }
        } else if (cardDetail.conditions.isExpired && cardDetail.program.type == "garmeVio") {
            CardDetailContent.ExpiredState
        } else {
            CardDetailContent.NoState
        }
    }

    /**
     * The closed set of promo states the screen renders; NoState also serves as the cleared state
     * while a load is pending.
     */
    sealed class CardDetailContent {
        object NoState : CardDetailContent()
        class MembershipState(
            val membershipDetail: OpenMembershipDetailResponse
        ) : CardDetailContent()

        object ExpiredState : CardDetailContent()
        /**
         * Splits into a held reward that carries its ids and a claimable one that carries whether
         * it can be claimed now.
         */
        sealed class Reward : CardDetailContent() {
            class OnHoldReward(
                val rewardId: Int?,
                val holdId: Int?
            ) : Reward()

            class ClaimableReward(
                val isAvailable: Boolean
            ) : Reward()
        }
    }

    /**
     * promotions holds the perks after the referral filter in combineCardDetailModel, not the raw
     * repository list.
     */
    data class CardDetailState(
        val cardDetail: CardDetail,
        val promotions: List<PerkResponse>,
        val vouchers: List<CardVoucherResponse>,
        val redeemables: List<Item>
    )
}
