package state

import app.wallet.api.Resource
import com.eldarel.common.model.network.response.StoreDetailResponse

/** The stores where a card's dynamic reward can be redeemed: its distributor's, as they load. */
sealed class StoreListState {
    object Loading : StoreListState()
    object Empty : StoreListState()
    /** The card has no distributor whose stores could be asked for. */
    class Error(val error: Throwable) : StoreListState()
    class Loaded(val resource: Resource<List<StoreDetailResponse>>) : StoreListState()
}
