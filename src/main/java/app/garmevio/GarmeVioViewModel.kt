/*
 * Backs a reward's detail screen. The card id, reward and optional order detail come from the
 * argument bundle. loadDetail fetches the reward's detail on the IO dispatcher, refreshes reward
 * and orderDetail from the reply, and then posts the reply to detailLiveData. loading merges
 * detailLiveData with the service's card-detail responses and reports true while either of them is
 * loading. storeList follows cardDetail and loads the stores of the card program's first
 * distributor through repository.
 */
package app.garmevio

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.location.DistributorSelector
import app.location.RewardService
import app.location.ScopedViewModels
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.GarmeVioDetailResponse
import com.eldarel.common.model.network.response.GarmeVioListResponse
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import state.StoreListState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GarmeVioViewModel(argument: Bundle) : BaseCardDetailFragment.CardDetailViewModel() {
    /**
     * Built on the view model's own scope, so store loads started through it share the view
     * model's lifetime; storeList reads it through repository.
     */
    private val rewardRepository = DistributorSelector(scope)
    val repository: DistributorSelector
        get() = rewardRepository

    /**
     * The service is resolved lazily and cast to RewardService on each access of service.
     */
    private val serviceLazy = ScopedViewModels.lazyService(this)
    private val service: RewardService
        get() = serviceLazy.value as RewardService

    /**
     * Taken at construction, so the lazy service is resolved as soon as the view model is built.
     */
    private val cardDetailSource = service.cardDetailResponse()
    private val cardId = argument.getInt(" arg-card_id")

    /**
     * Required: the !! throws when the bundle has no reward. loadDetail replaces it with an
     * updated copy.
     */
    var reward: CardDetail.GarmeVioEntity.GarmeVio =
        argument.getParcelable("arg-reward")!!
    var orderDetail: GarmeVioListResponse.OrderDetail? =
        argument.getParcelable("arg-order_detail")

    val detailLiveData = MutableLiveData<Resource<GarmeVioDetailResponse>>()

    /**
     * Each source's callback recomputes the flag from both sources.
     */
    val loading = MediatorLiveData<Boolean>().apply {
        addSource(cardDetailSource) { onCardDetailChanged(it) }
        addSource(detailLiveData) { onDetailChanged(it) }
    }

    /**
     * Each caller passes only the value that changed, and the defaults fill in the other source's
     * current value. If the card detail is a Success and the detail is Loading, true is posted.
     * postValue lets this run off the main thread.
     */
    private fun updateLoading(
        cardDetailResponse: Resource<*>? = cardDetailSource.value,
        detailResponse: Resource<GarmeVioDetailResponse>? = detailLiveData.value
    ) {
        loading.postValue(
            cardDetailResponse is Resource.Loading
                    || detailResponse is Resource.Loading
        )
    }

    private fun onCardDetailChanged(cardDetailResponse: Resource<*>?) {
        updateLoading(cardDetailResponse = cardDetailResponse)
    }

    private fun onDetailChanged(detailResponse: Resource<GarmeVioDetailResponse>?) {
        updateLoading(detailResponse = detailResponse)
    }

    fun doRequest() {
        // Falls back to 0 when no card detail has arrived yet. It is read on the calling thread
        // before the coroutine starts.
        val walletId = cardDetail.value?.walletId ?: 0L
        scope.launch(Dispatchers.IO) {
            service.getStores(
                walletId
            )
        }
    }

    fun loadDetail() {
        scope.launch(Dispatchers.IO) {
            // Posted before the call, so loading turns true while the request is in flight.
            detailLiveData.postValue(Resource.Loading)
            ApiCallHelper.safeApiCall {
                api.getGarmeVioDetail(cardId, reward.rewardId)
            }.let { resource ->
                if (resource is Resource.ResourceSuccess) {
                    val status = resource.data.garmeVio?.status
                    val detail = resource.data.orderDetail
                    // The reply's status replaces the old one even when it is null.
                    reward = reward.copy(
                        status = status
                    )
                    // Checked after the status is updated, so isTempActive sees the fresh status.
                    // A match overrides the status with "temp_active".
                    if (reward.isTempActive()) {
                        reward = reward.copy(
                            status = "temp_active"
                        )
                    }
                    // When the reply has no order detail, the one from the arguments or an earlier
                    // load is kept.
                    if (detail != null) {
                        orderDetail = GarmeVioListResponse.OrderDetail(
                            transactionId = detail.transactionId,
                            price = detail.price,
                            paymentMethod = detail.paymentMethod,
                            createdAt = detail.createdAt,
                            token = detail.token
                        )
                    }
                }
                // Posted for every outcome, after reward and orderDetail are updated, so observers
                // reading them on a Success see the new values.
                detailLiveData.postValue(resource)
            }

        }
    }

    /**
     * Runs again for each cardDetail value, and the switch drops the block built for the previous
     * one.
     */
    val storeList = cardDetail.switchMap {
        liveData<StoreListState> {
            // A null card detail emits nothing, so the list keeps no state until a detail arrives.
            if (it == null) return@liveData
            // Only the first distributor is used. An empty list leads to the Error below.
            val distribution = it.program.distributors.firstOrNull()
            if (distribution == null) {
                emit(StoreListState.Error(NullPointerException("null cardDetail.program.activeDistribution")))
                return@liveData
            }
            emit(StoreListState.Loading)
            // After Loading, the repository's states are forwarded as they come.
            emitSource(repository.loadStores(distribution))
        }
    }
}
