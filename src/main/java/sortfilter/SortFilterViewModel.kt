package sortfilter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import filter.SortFilter

/** The sort and price filter that a list host's SortFilterFragment sets. */
class SortFilterViewModel : ViewModel() {
    val sortFilterLiveData = MutableLiveData(SortFilter.default)
}
