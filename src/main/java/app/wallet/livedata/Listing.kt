package app.wallet.livedata

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.wallet.api.Resource

/** A paged list with the state of its first page (refreshState), of its later pages, and a retry. */
data class Listing<T : Any, R>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<Resource<R>>,
    val retry: () -> Unit,
    val refreshState: LiveData<Resource<R>>
)
