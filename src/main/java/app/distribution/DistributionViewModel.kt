/*
 * Turns the cached card detail into one display state for the distribution section, so the
 * fragment only renders and never chooses which list applies.
 */
package app.distribution

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

class DistributionViewModel : BaseCardDetailFragment.BaseViewModel() {
    sealed class DistributionState {
        class StoresLoaded(val value: List<StoreDetailResponse>) : DistributionState()
        class DistributorsLoaded(val value: List<CardDetail.Program.Distributor>) :
            DistributionState()
    }

    init {
        requestCardDetail()
    }

    private val distributionsLiveData = cardDetail
        .map { it?.program?.distributors?.sortedWith(compareBy { it.name }) }

    /**
     * Stores win: non-empty garmeVio stores first, then cardAcceptance when the program has
     * exactly one distributor. Otherwise the distributors are used, or null when the detail or its
     * distributors are missing.
     */
    val stateLiveData: LiveData<DistributionState?> = cardDetail.map {
        return@map if (it?.garmeVio?.stores.orEmpty().isNotEmpty()) {
            DistributionState.StoresLoaded(it?.garmeVio?.stores!!)
        } else if (it?.cardAcceptance != null && it.program!!.distributors.size == 1) {
            DistributionState.StoresLoaded(it.cardAcceptance!!)
        } else {
            DistributionState.DistributorsLoaded(it?.program?.distributors ?: return@map null)
        }
    }
}
