package sortfilter

import androidx.lifecycle.MutableLiveData
import com.eldarel.wallet.base.BaseViewModel
import filter.SortFilter

/** The sort and price filter that a list host's SortFilterFragment sets. */
open class SortFilterViewModel(sortFilter: SortFilter = SortFilter.default) : BaseViewModel() {
    val sortFilterLiveData = MutableLiveData(sortFilter)
}
