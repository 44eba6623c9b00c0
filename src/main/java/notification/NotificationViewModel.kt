/*
 * Shows a paged list of notifications read from the local cache database and marks notifications
 * as read, first on the server and then in the cache. The pager wraps the DAO's paged query. Its
 * paging helper, bound to the view model's scope, supplies the paged data, the network and refresh
 * states and the message events.
 */
package notification

import androidx.lifecycle.LiveData
import app.location.NotificationPager
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.tadaNetworkApi
import com.eldarel.common.model.network.response.NotificationsResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import retrofit2.Retrofit

class NotificationViewModel : BaseViewModel() {

    private val service: Retrofit by inject()

    private val cacheDatabase: CacheDatabase by inject()

    private val pager = NotificationPager(dataSource(), false)

    /**
     * pagingHelper must be initialized before the public LiveData properties below, because they
     * read it in declaration order during construction.
     */
    private val pagingHelper = pager.createPagingHelper(scope)

    val pagedNotifications = pagingHelper.pagedData()

    val networkState: LiveData<Resource<NotificationsResponse>> = pagingHelper.networkState()
    val refreshState: LiveData<Resource<NotificationsResponse>> = pagingHelper.refreshState()
    val messageEvents = pagingHelper.messageEvents()

    var dataLoaded = false

    private fun dataSource() = cacheDatabase.receiptDao().getPagedCards()

    fun readAllNotification() = scope.launch(Dispatchers.IO) {
        val response = safeApiCall {
            service.tadaNetworkApi.updateReadAllNotification()
        }

        // The cache is changed only after the server call succeeds, so on failure the local read
        // flags stay as they were and the caller is not told.
        if (response is Resource.ResourceSuccess) {
            cacheDatabase.receiptDao().markAllAsRead()
        }
    }

    fun readNotification(notif: NotificationEntity) = scope.launch(Dispatchers.IO) {
        val response = safeApiCall {
            service.tadaNetworkApi.updateReadNotification(id = notif.id)
        }
        // Same order as readAllNotification: the server first, then this one row by its id.
        if (response is Resource.ResourceSuccess) {
            cacheDatabase.receiptDao().markAsRead(notif.id)
        }
    }
}
