/*
 * Loads mission activities for one card, page by page, from the wallet API into a
 * PageKeyedDataSource. loadInitial fetches page 1 and loadAfter fetches the page named by its key.
 * Each of them posts Loading and then the API result to its own LiveData, so the first load and
 * later pages can be tracked separately. Only successful results reach the paging callback, and
 * loadBefore does nothing, so the list only grows forward. Factory builds a new source each time
 * the paging library asks and publishes it through pagingSource, so callers can reach the current
 * source's state.
 */
package app.mission

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionActivityListResponse
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class MissionPagingDataSource(
    val cardNumber: String,
    val groupCode: String?,
    val includeHidden: Boolean?
) : PageKeyedDataSource<Int, MissionActivityListResponse.Data>(),
    KoinComponent {

    /**
     * The API is resolved lazily from Koin on first access.
     */
    val repository: MerchantWalletApi by inject()

    val initialState = MutableLiveData<Resource<MissionActivityListResponse>>()
    val afterState = MutableLiveData<Resource<MissionActivityListResponse>>()


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, MissionActivityListResponse.Data>
    ) {
        // runBlocking keeps the request synchronous, so the callback is invoked before loadInitial
        // returns.
        runBlocking {
            initialState.postValue(Resource.Loading)
            val response = ApiCallHelper.safeApiCall {
                repository.getMissionActivityList(
                    cardNumber = cardNumber,
                    page = 1,
                    perPage = params.requestedLoadSize,
                    orderBy = "startAt",
                    orderMode = "asc",
                    isExpired = includeHidden
                )
            }

            // Pages start at 1, so the page after the initial load is 2
            if (response is Resource.ResourceSuccess) {
                // The previous key 0 is never used, since loadBefore ignores its params. On a
                // failed response the callback is not invoked, and only initialState receives the
                // error.
                callback.onResult(response.data.data, 0, 2)
            }

            initialState.postValue(response)
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, MissionActivityListResponse.Data>
    ) {
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, MissionActivityListResponse.Data>
    ) {
        runBlocking {
            // The key comes from the previous result, so pages run 2, 3, 4 and so on after the
            // initial load.
            val pageNumber = params.key
            afterState.postValue(Resource.Loading)
            val response = ApiCallHelper.safeApiCall {
                repository.getMissionActivityList(
                    cardNumber = cardNumber,
                    page = pageNumber,
                    perPage = params.requestedLoadSize,
                    orderBy = "startAt",
                    orderMode = "asc",
                    isExpired = includeHidden
                )
            }

            if (response is Resource.ResourceSuccess) {
                // The next key is this page plus one. For example, page 2 yields key 3, and each
                // request asks for requestedLoadSize items.
                callback.onResult(response.data.data, pageNumber + 1)
            }

            afterState.postValue(response)
        }
    }

    class Factory(
        private val cardNumber: String,
        private val groupCode: String?,
        private val includeHidden: Boolean?
    ) : DataSource.Factory<Int, MissionActivityListResponse.Data>() {

        /**
         * postValue lets create publish the new source from whatever thread the paging library
         * calls it on.
         */
        val pagingSource = MutableLiveData<MissionPagingDataSource>()

        override fun create(): DataSource<Int, MissionActivityListResponse.Data> {
            val source = MissionPagingDataSource(cardNumber, groupCode, includeHidden)
            pagingSource.postValue(source)
            return source
        }
    }
}
