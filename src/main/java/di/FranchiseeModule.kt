package di

import com.eldarel.franchisee.FranchiseeViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import sortfilter.SortFilterViewModel

/** The franchisee host's view models: the franchise of a card, and its list's sort and filter. */
val franchiseeModule = module {
    viewModel { SortFilterViewModel() }
    viewModel { (ambassador: CardDetail.Ambassador, currency: String, sortFilter: SortFilterViewModel) ->
        FranchiseeViewModel(ambassador, ambassador.name.orEmpty(), currency, null, sortFilter)
    }
}
