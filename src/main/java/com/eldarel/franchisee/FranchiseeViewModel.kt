/*
 * Backs a screen for one ambassador: it loads that ambassador's detail and summary, serves paged
 * item lists per category page, and sends share and share-tracking requests. The sort filter and
 * search query LiveData drive the item lists: each distinct change builds a new data source
 * factory and PagedList, wrapped with its load states and a refresh action in a PagingFetcher.
 * Each factory publishes every data source it creates through liveSource, so the load-state
 * LiveData always follow the newest source. Share requests run in liveData builders that emit
 * Loading first and then the server result.
 */
package com.eldarel.franchisee

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.SharePlatformTrackerRequest
import com.eldarel.common.model.network.response.ActionResponse
import com.eldarel.common.model.network.response.AmbassadorDetailResponse
import com.eldarel.common.model.network.response.ItemAmbassadorResponse
import com.eldarel.common.model.network.response.ShareAmbassadorResponse
import com.eldarel.common.model.network.response.Summary
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CachedItem
import com.eldarel.wallet.datasource.db.cache.entity.CachedItemMapper
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.utils.NetworkUtils
import androidx.lifecycle.viewModelScope
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import filter.SortFilter
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import sortfilter.SortFilterViewModel
import app.paging.PagingFetcher
import livedata.ResultLiveData

/**
 * argAmbassador's id goes into every request, name seeds the name LiveData, and sortFilterVm
 * supplies the sort filter that rebuilds the item lists.
 */
class FranchiseeViewModel(
    val argAmbassador: CardDetail.Ambassador,
    name: String,
    val currency: String,
    val shareLimit: Int?,
    sortFilterVm: SortFilterViewModel
) : BaseViewModel() {
    private val repository: MerchantWalletApi by inject()

    /**
     * The detail request is handed to ResultLiveData as a block along with viewModelScope, and
     * asLiveData below exposes its value.
     */
    val ambassadorDetailResult = ResultLiveData(viewModelScope) {
        repository.getAmbassadorDetail(id = argAmbassador.id)
    }
    val ambassadorDetail = ambassadorDetailResult.asLiveData()
    /**
     * A null detail or a null summary becomes a default Summary, so observers never receive null.
     */
    val summary: LiveData<Summary> = ambassadorDetail.map { it?.summary ?: Summary() }

    val name = MutableLiveData<String>(name)

    var selectedPage: Int? = null

    val sortFilter = sortFilterVm.sortFilterLiveData
    val searchQuery = MutableLiveData<String>(null)
    /**
     * Keyed only by page, and a null page is its own key; a later call with the same page returns
     * the LiveData built with the first call's platform.
     */
    private val itemSourceCache =
        mutableMapOf<Int?, LiveData<PagingFetcher<CachedItem, List<ItemAmbassadorResponse>>>>()

    fun getAmbassadorItems(
        page: Int?,
        platform: String?
    ): LiveData<PagingFetcher<CachedItem, List<ItemAmbassadorResponse>>> {
        itemSourceCache[page]?.let { return it }
        // The initial load asks for 15 items, each later page asks for 15, and the next page is
        // fetched when 7 items remain; placeholders are enabled.
        val pagingConfig = PagedList.Config.Builder()
            .setPageSize(15)
            .setPrefetchDistance(7)
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(15)
            .build()

        // switchMap drops the previous query chain whenever a distinct sort filter arrives, and
        // each distinct query then builds a fresh factory and PagedList; a null filter becomes
        // SortFilter.default and a null query becomes an empty string.
        val trigger = sortFilter.distinctUntilChanged()
            .switchMap { sf ->
                searchQuery.distinctUntilChanged()
                    .map { query ->
                        val dataSourceFactory = AmbasItemDataSourceFactory(
                            page,
                            sf ?: SortFilter.default,
                            query ?: "",
                            platform
                        )
                        // The initial key of 0 is not used, because loadInitial always asks the
                        // server for page 1.
                        val itemPagedList = LivePagedListBuilder(dataSourceFactory, pagingConfig)
                            .setInitialLoadKey(0)
                            .build()
                        // switchMap on liveSource re-targets the load state to each new data
                        // source created after an invalidate.
                        val afterItemLoadState = dataSourceFactory.liveSource
                            .switchMap { it.loadAfterResult }
                        val initItemLoadState = dataSourceFactory.liveSource
                            .switchMap { it.loadInitialResult }
                        // The refresh action invalidates the current source, so the paging library
                        // calls create() again and a new source starts from page 1.
                        PagingFetcher<CachedItem, List<ItemAmbassadorResponse>>(
                            itemPagedList,
                            afterItemLoadState,
                            { dataSourceFactory.liveSource.value?.invalidate() },
                            initItemLoadState
                        )
                    }.distinctUntilChanged()
            }

        // The result is stored in the cache before it is returned, so later calls for the same
        // page reuse this chain.
        return trigger
            .distinctUntilChanged()
            .also { itemSourceCache[page] = it }
    }

    inner class AmbasItemDataSourceFactory(
        private val page: Int?,
        private val sortFilter: SortFilter,
        private val searchQuery: String,
        private val platform: String?
    ) : DataSource.Factory<Int, CachedItem>() {

        /**
         * The value is posted rather than set, so it can lag briefly behind create(); the refresh
         * action reads whatever source is current at call time.
         */
        val liveSource = MutableLiveData<AmbasItemDataSource>()

        override fun create(): DataSource<Int, CachedItem> {
            val source = AmbasItemDataSource(page, sortFilter, searchQuery, platform)
            liveSource.postValue(source)
            return source
        }
    }

    inner class AmbasItemDataSource(
        private val page: Int?,
        private val sortFilter: SortFilter,
        private val searchQuery: String,
        private val platform: String?
    ) : PageKeyedDataSource<Int, CachedItem>() {

        /**
         * Each LiveData first holds Loading and then the server result, which can be success or
         * failure.
         */
        val loadInitialResult = MutableLiveData<Resource<List<ItemAmbassadorResponse>>>()
        val loadAfterResult = MutableLiveData<Resource<List<ItemAmbassadorResponse>>>()

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, CachedItem>
        ) {
            loadInitialResult.postValue(Resource.Loading)
            // The work runs on IO in viewModelScope, so it is cancelled when the ViewModel is
            // cleared.
            viewModelScope.launch(Dispatchers.IO) {
                // Server pages start at 1, so the callback below gets previous key 0 and next key
                // 2.
                val key = 1
                val response = ApiCallHelper.safeApiCall {
                    // A zero or negative price becomes null, meaning that bound is left out; a
                    // blank search such as "  " becomes null and is then sent as an empty name.
                    val minimumPrice = sortFilter.minimumPrice
                        .takeIf { it > 0 }
                    val maximumPrice = sortFilter.maximumPrice
                        .takeIf { it > 0 }
                    val search = searchQuery.takeIf { it.isNotBlank() }
                    repository.getAmbassadorItems(
                        id = argAmbassador.id,
                        catID = page,
                        page = key,
                        minPrice = minimumPrice,
                        maxPrice = maximumPrice,
                        sortBy = sortFilter.sortDirection.orEmpty(),
                        name = search.orEmpty(),
                        perPage = params.requestedLoadSize
                    )
                }
                loadInitialResult.postValue(response)
                // On failure the callback is not invoked, so the list gets no data and the error
                // shows only through loadInitialResult.
                if (response is Resource.ResourceSuccess) {
                    val prev = key - 1
                    val next = key + 1
                    callback.onResult(
                        response.data.map {
                            // A null category page is mapped as 0 on each cached item.
                            CachedItemMapper.map(
                                it,
                                argAmbassador.id,
                                page ?: 0,
                                platform
                            )
                        },
                        prev,
                        next
                    )
                }

            }
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CachedItem>) {
            loadAfterResult.postValue(Resource.Loading)
            viewModelScope.launch(Dispatchers.IO) {
                // The key is the previous callback's next key: after the initial load it is 2, and
                // this load then passes 3.
                val key = params.key
                val response = ApiCallHelper.safeApiCall {
                    val minimumPrice = sortFilter.minimumPrice
                        .takeIf { it > 0 }
                    val maximumPrice = sortFilter.maximumPrice
                        .takeIf { it > 0 }
                    val search = searchQuery.takeIf { it.isNotBlank() }
                    repository.getAmbassadorItems(
                        id = argAmbassador.id,
                        catID = page,
                        page = key,
                        minPrice = minimumPrice,
                        maxPrice = maximumPrice,
                        sortBy = sortFilter.sortDirection.orEmpty(),
                        name = search.orEmpty(),
                        perPage = params.requestedLoadSize
                    )
                }
                loadAfterResult.postValue(response)
                // As with the initial load, a failed page is reported only through loadAfterResult
                // and the callback is not invoked.
                if (response is Resource.ResourceSuccess) {
                    val next = key + 1
                    callback.onResult(
                        response.data.map {
                            CachedItemMapper.map(
                                it,
                                argAmbassador.id,
                                page ?: 0,
                                platform
                            )
                        },
                        next
                    )
                }

            }
        }

        /**
         * Loading runs forward only, so previous key 0 from loadInitial never loads anything.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CachedItem>) {
            /* no-op */
        }
    }



    /**
     * Pairs the share request state with the local path of the saved image, or null when no image
     * was saved.
     */
    class ShareMessage(val state: Resource<ShareAmbassadorResponse>, val path: String?)

    fun requestShareMessage(
        type: Int,
        ambasId: Int?,
        imagePath: String? = null
    ): LiveData<ShareMessage> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(ShareMessage(Resource.Loading, null))
            // A null or non-positive ambasId shares the ambassador by type; otherwise the item
            // identified by ambasId is shared.
            val result = if (ambasId == null || ambasId <= 0)
                ApiCallHelper.safeApiCall { repository.shareAmbassador(id = type) }
            else ApiCallHelper.safeApiCall {
                repository
                    .shareItemAmbassador(id = type, sId = ambasId)
            }

            // The image (the given one, else the one the server shares with the message) is saved
            // only when the share call succeeded and there is one; any error while saving yields a
            // null path, but the share result is still emitted.
            val image = imagePath ?: (result as? Resource.ResourceSuccess)?.data?.imageUrl
            val path = if (result is Resource.ResourceSuccess && !image.isNullOrBlank()) {
                try {
                    // The image is written to a temp file with a share_ prefix in the app cache
                    // directory.
                    val f = File.createTempFile("share_", ".png", application.cacheDir)
                    f.mkdir()
                    val bitImage = NetworkUtils.loadBitmap(image)
                    val out = FileOutputStream(f)
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitImage?.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                    out.close()
                    // Recycling frees the bitmap's pixel memory once it has been written to the
                    // file.
                    bitImage?.recycle()
                    f.absolutePath
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            } else {
                null
            }
            emit(ShareMessage(result, path))
        }
    }

    /**
     * Emits Loading, then the tracking result; a null shareUrl is sent as an empty string.
     */
    fun postShareTrack(
        platform: String,
        shareUrl: String?,
        shareCount: Int
    ): LiveData<Resource<ActionResponse>> {
        // The liveData builder starts the request only when the returned LiveData gains an active
        // observer.
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.Loading)
            val result = ApiCallHelper.safeApiCall {
                repository.postTrackAmbassador(
                    requestBody = SharePlatformTrackerRequest(1, platform, shareUrl.orEmpty(), shareCount)
                )
            }
            emit(result)
        }
    }
}
