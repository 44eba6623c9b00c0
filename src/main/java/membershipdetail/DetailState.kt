package membershipdetail

import app.wallet.api.Resource
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

/** Where a membership's cards are taken: the one distributor's stores, or the distributors to pick from. */
sealed class DetailState {
    object Loading : DetailState()
    class Error(val e: Exception) : DetailState()
    class Stores(val resource: Resource<List<StoreDetailResponse>>, val distributor: CardDetail.Program.Distributor) : DetailState()
    class Distributors(val distributors: List<CardDetail.Program.Distributor>) : DetailState()
}
