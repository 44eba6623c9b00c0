package app.paging

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.wallet.api.Resource

/**
 * A paged list with the state of the loads behind it: networkState for every load, refreshState for
 * the load that refresh starts.
 */
class PagingFetcher<T, R>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<Resource<R>>,
    val refresher: () -> Unit,
    val refreshState: LiveData<Resource<R>>,
) {
    fun refresh() = refresher()
}
