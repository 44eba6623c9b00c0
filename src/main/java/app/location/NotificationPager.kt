/*
 * Pages notifications with the cache as the source the list reads from and the server as the
 * filler. A PagingHelper builds a LivePagedList over dataSource. When the list runs out of cached
 * rows, its boundary callback fetches the next server page and writes it into the cache, and the
 * new rows reach the list through the data source. A refresh reloads page 1 and clears the dao
 * first, and the loading flag lets only one request run at a time.
 */
package app.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.NotificationsResponse
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Pages the notification inbox: the list is read from the cache (dataSource), and each page the
 * list reaches the end of is fetched from the server into the cache, so a row marked read in the
 * cache shows as read.
 */
class NotificationPager(
    private val dataSource: DataSource.Factory<Int, NotificationEntity>,
    private val enablePlaceholders: Boolean
) : KoinComponent {
    private val api: MerchantWalletApi by inject()
    private val appDatabase: AppDatabase by inject()
    private val cacheDatabase: CacheDatabase by inject()

    fun createPagingHelper(scope: CoroutineScope) = PagingHelper(scope)

    inner class PagingHelper(private val scope: CoroutineScope) {
        private val network = MutableLiveData<Resource<NotificationsResponse>>()
        private val refresh = MutableLiveData<Resource<NotificationsResponse>>()
        // The server page to fetch next; it moves forward only after a page has been stored.
        private var nextPage = 1
        // Set when a page comes back shorter than PAGE_SIZE; boundary loads stop after that until
        // a refresh load recomputes it.
        private var endReached = false
        private var loading = false

        private val boundaryCallback = object : PagedList.BoundaryCallback<NotificationEntity>() {
            // Both an empty cache and reaching the last cached row ask for the next page.
            override fun onZeroItemsLoaded() = loadNextPage()
            override fun onItemAtEndLoaded(itemAtEnd: NotificationEntity) = loadNextPage()
        }

        private val pagedList = LivePagedListBuilder(
            dataSource,
            PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(enablePlaceholders).build()
        ).setBoundaryCallback(boundaryCallback).build()

        fun pagedData(): LiveData<PagedList<NotificationEntity>> = pagedList
        fun networkState(): LiveData<Resource<NotificationsResponse>> = network
        fun refreshState(): LiveData<Resource<NotificationsResponse>> = refresh

        /** Loads the first page again, replacing what the cache holds. */
        fun messageEvents(): () -> Unit = { load(1, refresh) }

        private fun loadNextPage() {
            if (!endReached) load(nextPage, network)
        }

        private fun load(page: Int, state: MutableLiveData<Resource<NotificationsResponse>>) {
            // A call made while another is running is dropped, a refresh included, and its state
            // LiveData then gets no update.
            if (loading) return
            loading = true
            state.value = Resource.Loading
            scope.launch {
                val result = ApiCallHelper.safeApiCall { api.getNotifications(page = page, perpage = PAGE_SIZE) }
                if (result is Resource.ResourceSuccess) {
                    withContext(Dispatchers.IO) {
                        val userId = appDatabase.userDao().fetchUser().id
                        val rows = result.data.data.map { it.toEntity(userId, page) }
                        cacheDatabase.runInTransaction {
                            // On page 1 the dao's rows are deleted inside the same transaction as
                            // the insert, so the two land as one change.
                            if (page == 1) cacheDatabase.receiptDao().deleteAll()
                            cacheDatabase.receiptDao().insertAll(rows)
                        }
                        nextPage = page + 1
                        // With PAGE_SIZE 10, a page of 7 rows ends paging, while a page of 10
                        // leaves nextPage at page + 1 for the next boundary call.
                        endReached = rows.size < PAGE_SIZE
                    }
                }
                // The flag is cleared and the result posted whether or not the call succeeded, so
                // a failed page can be tried again by the next boundary call.
                loading = false
                state.value = result
            }
        }
    }

    private fun NotificationsResponse.Data.toEntity(userId: Int, page: Int) = NotificationEntity(
        id = id.toString(), title = title, description = description, icon = icon, brand = null,
        fallbackUrl = null, cta = cta, userId = userId, isRead = isReadStatus, updatedAt = null,
        date = date, page = page
    )

    companion object {
        const val PAGE_SIZE = 10
    }
}
