/*
 * Reads the open card's mission history from the backend: the years and cycles that have missions,
 * the periods of a cycle, and the missions themselves as a paged list. The card number is taken
 * once from the scoped repository. missions builds a factory that posts each new Pages into
 * sources, so the network state, the first-page state and the refresher all follow the newest
 * source after an invalidation.
 */
package app.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import app.paging.PagingFetcher
import app.period.Period
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import kotlinx.coroutines.runBlocking
import livedata.ResultLiveData
import location.scopedRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response

/**
 * The open card's target history: the years and cycles it has targets in, the periods of a cycle,
 * and its targets page by page, newest period first (the server's order).
 */
class TeltaFenRepository : KoinComponent {
    private val api: MerchantWalletApi by inject()
    /**
     * Read once at construction and kept for every later call.
     */
    private val cardNo = scopedRepository().cardNumber

    /**
     * Maps a successful response's body with block and keeps a failed one's error body and raw
     * response, so callers get one Response type either way.
     */
    private fun <A, B> Response<A>.mapBody(block: (A) -> B): Response<B> =
        if (isSuccessful) Response.success(block(body()!!)) else Response.error(errorBody()!!, raw())

    fun years(): ResultLiveData<List<Int>> =
        ResultLiveData { api.getMissionYear(cardNo = cardNo).mapBody { it.map(String::toInt) } }

    fun cycles(year: Int): ResultLiveData<List<Cycle>> = ResultLiveData {
        // Only the Cycle values whose key the server lists are kept, in the enum's order rather
        // than the server's.
        api.getMissionCycles(cardNo = cardNo, year = year).mapBody { keys -> Cycle.values().filter { it.key in keys } }
    }

    fun periods(year: Int, cycle: Cycle): ResultLiveData<List<Period>> = ResultLiveData {
        api.getMissionPeriode(cardNo = cardNo, year = year, cycle = cycle.key).mapBody { it.map { key -> Period(key, cycle, year) } }
    }

    /** The card's targets, of the period and with the status when given; isReverse: newest first. */
    fun missions(period: Period?, isReverse: Boolean, status: String?): LiveData<PagingFetcher<MissionListResponse.Data, MissionListResponse>> {
        val sources = MutableLiveData<Pages>()
        val factory = object : DataSource.Factory<Int, MissionListResponse.Data>() {
            // Called again after each invalidation, so sources always holds the latest Pages.
            override fun create() = Pages(period, status).also { sources.postValue(it) }
        }
        val config = PagedList.Config.Builder().setPageSize(PAGE_SIZE).setInitialLoadSizeHint(PAGE_SIZE).build()
        return MutableLiveData(PagingFetcher(
            pagedList = LivePagedListBuilder(factory, config).build(),
            networkState = sources.switchMap { it.state },
            refresher = { sources.value?.invalidate() },
            refreshState = sources.switchMap { it.firstPage },
        ))
    }

    private inner class Pages(private val period: Period?, private val status: String?) :
        PageKeyedDataSource<Int, MissionListResponse.Data>() {
        val state = MutableLiveData<Resource<MissionListResponse>>()
        val firstPage = MutableLiveData<Resource<MissionListResponse>>()

        private fun fetch(page: Int, into: MutableLiveData<Resource<MissionListResponse>>): List<MissionListResponse.Data>? {
            into.postValue(Resource.Loading)
            // Blocks the paging fetch thread until the call finishes.
            val result = runBlocking {
                safeApiCall {
                    // With no period, the year is sent as null and the cycle and period as empty;
                    // a null status is sent empty too.
                    api.getMissionList(cardNo = cardNo, year = period?.year, cycle = period?.cycle?.key.orEmpty(),
                        period = period?.key().orEmpty(), isExpired = null, page = page, perPage = PAGE_SIZE, status = status.orEmpty())
                }
            }
            into.postValue(result)
            return (result as? Resource.ResourceSuccess)?.data?.data
        }

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, MissionListResponse.Data>) {
            // A failed call returns without a result, and the error stays in firstPage.
            val items = fetch(1, firstPage) ?: return
            // A full first page of 10 points to page 2; fewer than 10 means there is no next page.
            callback.onResult(items, null, if (items.size < PAGE_SIZE) null else 2)
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, MissionListResponse.Data>) {
            val items = fetch(params.key, state) ?: return
            callback.onResult(items, if (items.size < PAGE_SIZE) null else params.key + 1)
        }

        /**
         * Loads only go forward, so nothing comes before page 1.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, MissionListResponse.Data>) = Unit
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
