/*
 * Shows one status-filtered, paged list of lead-generation history entries, configured by a
 * parcelable Model stored in the fragment arguments. The fragment builds HistoryMglViewModel from
 * the shared MglViewModel and the model's tab title. The view model maps that title to a status
 * string and builds a page-keyed data source through a factory. It packs the paged list, the state
 * streams and a refresh function into one PagingFetcher. The fragment observes the list and both
 * state streams, and swipe-to-refresh invalidates the current data source.
 */
package mgl.history

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.liveData
import androidx.paging.PagedList
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.LinearLayoutManager
import viewbinding.viewBinding
import app.common.decoration.ItemSpacingDecoration
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.lazyViewModel
import app.paging.PagingFetcher
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper
import com.eldarel.common.model.network.response.LeadGenerationsHistoryResponse
import com.eldarel.mgl.MglViewModel
import app.binding.MglFragmentListHistorySalesBinding
import com.eldarel.suntory.mgl.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.component.inject

class ListHistoryMglFragment : BaseFragment(R.layout.mgl_fragment_list_history_sales) {

    /**
     * Read lazily from the arguments under the key "res_drawable" that newInstance writes; the !!
     * throws if the fragment was created without that entry.
     */
    val model by lazy { requireArguments().getParcelable<Model>("res_drawable")!! }
    /**
     * The shared MglViewModel supplies the masked card id; the tab title decides the status, so an
     * unrecognised title makes view model creation throw.
     */
    private val viewModel: HistoryMglViewModel by lazyViewModel {
        val mglVm = getSharedViewModel<MglViewModel>()
        HistoryMglViewModel(mglVm, model.tabTitle)
    }
    private val binding: MglFragmentListHistorySalesBinding by viewBinding(MglFragmentListHistorySalesBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bind = binding
        super.onViewCreated(view, savedInstanceState)
        // The adapter receives the same status string that filters the API requests.
        val adapter = HistoryAdapter(status = viewModel.status)
        // The empty-state picture and texts come from the model, so each tab can show its own
        // empty message.
        val res = model.empty
        ContextCompat.getDrawable(requireContext(), res.drawableRes)
            .let(bind.image::setImageDrawable)
        bind.title.text = getString(res.captionRes)
        bind.caption.text = getString(res.subcaptionRes)

        with(bind.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
            addItemDecoration(ItemSpacingDecoration(8.dpToPx()))
        }
        // If pagingResult has not emitted yet, value is null and the pull does nothing.
        bind.swipeRefresh.setOnRefreshListener {
            viewModel.pagingResult.value?.refresh()
        }
        viewModel.pagedList.observe(viewLifecycleOwner) {
            it ?: return@observe
            adapter.submitList(it)
        }
        viewModel.initialState.observe(viewLifecycleOwner) {
            it ?: return@observe
            // The spinner is on while the first page is loading and off once it succeeds or fails.
            bind.swipeRefresh.isRefreshing = it is Resource.Loading
            if (it is Resource.ResourceSuccess) {
                // Empty view is updated only on success, shown when the first page's list is null
                // or empty.
                bind.emptyView.isVisible = it.data.data.isNullOrEmpty()
            }
            // Loading, success and error handling is delegated to the shared fragment helper,
            // after the views above are updated.
            handleFragmentGenericState(it)
        }
        // Later pages drive the spinner and errors too, but leave the empty view to the first page.
        viewModel.networkState.observe(viewLifecycleOwner) {
            it ?: return@observe
            bind.swipeRefresh.isRefreshing = it is Resource.Loading
            handleFragmentGenericState(it)
        }
    }

    /**
     * The parcel holds tabTitle first and then Empty's three ints, written inline rather than as a
     * nested parcelable, so CREATOR must read them in exactly this order.
     */
    data class Model(
        val tabTitle: String,
        val empty: Empty
    ) : Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(tabTitle)
                empty.writeToParcel(dest, flags)
            }
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<Model> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) {
                    // readString()!! throws if the parcel held a null string at this position.
                    Model(
                        tabTitle = readString()!!,
                        empty = Empty.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Model>(size)
            }
        }

        data class Empty(
            @DrawableRes
            val drawableRes: Int,
            @StringRes
            val captionRes: Int,
            @StringRes
            val subcaptionRes: Int
        ) : Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                    // The write order drawable, caption, subcaption must match the read order in
                    // createFromParcel below.
                    writeInt(drawableRes)
                    writeInt(captionRes)
                    writeInt(subcaptionRes)
                }
            }

            companion object {
                @Suppress("unused")
                @JvmField
                val CREATOR = object : Parcelable.Creator<Empty> {
                    override fun createFromParcel(parcel: Parcel) = with(parcel) {
                        Empty(
                            drawableRes = readInt(),
                            captionRes = readInt(),
                            subcaptionRes = readInt()
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<Empty>(size)
                }
            }
        }
    }

    class HistoryMglViewModel(
        mglVm: MglViewModel,
        title: String
    ) : BaseViewModel() {
        private val repository: MerchantWalletApi by inject()

        /**
         * The title is compared case-insensitively with entries 0 to 2 of the tab string array.
         * For example, a title equal to entry 1 yields "approved", and any other title throws
         * IllegalStateException("undefined").
         */
        val status: String = when {
            title.equals(getTabTitle(0), ignoreCase = true) -> "pending"
            title.equals(getTabTitle(1), ignoreCase = true) -> "approved"
            title.equals(getTabTitle(2), ignoreCase = true) -> "rejected"
            else -> error("undefined")
        }

        /**
         * Built once per view model and emits a single PagingFetcher; networkState, initialState and
         * pagedList below all derive from it.
         */
        val pagingResult = liveData(getCoroutineContext()) {
            val dataSourceFactory = HistoryDataSourceFactory(mglVm.getCardMaskedId(), status)
            // Pages hold 15 items, the first load also asks for 15, and the next page is requested
            // when the user is within 2 * 3 + 1 = 7 items of the end.
            val pagedListConfig = PagedList.Config.Builder()
                .setPageSize(15)
                .setPrefetchDistance(2 * 3 + 1)
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(15)
                .build()
            // Whatever initial key is set here, loadInitial requests page 1.
            val pagedList = LivePagedListBuilder(dataSourceFactory, pagedListConfig)
                .setInitialLoadKey(0)
                .build()
            // Invalidating makes LivePagedListBuilder call create() again, which gives a fresh
            // data source and a reload from page 1. Before the first create() the value is null
            // and nothing happens.
            val refreshFn: () -> Unit = {
                dataSourceFactory
                    .dataSourceLiveData.value
                    ?.invalidate()
            }
            // switchMap re-points these streams to the newest data source's LiveData after every
            // refresh, so observers never see a stale source.
            val networkState = dataSourceFactory.dataSourceLiveData.switchMap { it.loadState }
            val initialState = dataSourceFactory.dataSourceLiveData.switchMap { it.initialState }
            emit(PagingFetcher(pagedList, networkState, refreshFn, initialState))
        }
        /**
         * These unwrap the single emitted PagingFetcher so the fragment can observe plain
         * LiveData.
         */
        val networkState = pagingResult.switchMap { it.networkState }
        val initialState = pagingResult.switchMap { it.refreshState }
        val pagedList = pagingResult.switchMap { it.pagedList }

        /**
         * The position indexes the string array directly, so an array shorter than three entries
         * throws.
         */
        private fun getTabTitle(position: Int): String {
            return application.resources.getStringArray(com.eldarel.suntory.R.array.tab_history_lead)[position]
        }

        /**
         * An inner class, so it can use the view model's viewModelScope and repository.
         */
        inner class HistoryDataSource(
            private val cardMaskedId: String,
            private val status: String
        ) : PageKeyedDataSource<Int, LeadGenerationsHistoryResponse.Data>() {
            /**
             * initialState reports only the first page and drives the empty view; loadState
             * reports each later page.
             */
            val initialState = MutableLiveData<Resource<LeadGenerationsHistoryResponse>>()
            val loadState = MutableLiveData<Resource<LeadGenerationsHistoryResponse>>()

            override fun loadInitial(
                params: LoadInitialParams<Int>,
                callback: LoadInitialCallback<Int, LeadGenerationsHistoryResponse.Data>
            ) {
                // postValue is used because paging calls the load methods off the main thread.
                initialState.postValue(Resource.Loading)
                // The coroutine runs on the IO dispatcher and the callback is invoked later from
                // it. On a failed result the callback is not called, and the error reaches the UI
                // only through initialState.
                viewModelScope.launch(Dispatchers.IO) {
                    val res = ApiCallHelper.safeApiCall {
                        repository.getLeadGenerationsHistory(
                            maskedCardId = cardMaskedId,
                            status = status,
                            page = 1,
                            perPage = params.requestedLoadSize
                        )
                    }
                    initialState.postValue(res)
                    if (res is Resource.ResourceSuccess) {
                        // Keys are the pages around the first one
                        callback.onResult(
                            res.data.data.orEmpty(),
                            1 - 1,
                            1 + 1
                        )
                    }
                }
            }

            /**
             * Nothing is ever prepended; the list grows only forward from page 1.
             */
            override fun loadBefore(
                params: LoadParams<Int>,
                callback: LoadCallback<Int, LeadGenerationsHistoryResponse.Data>
            ) {}

            override fun loadAfter(
                params: LoadParams<Int>,
                callback: LoadCallback<Int, LeadGenerationsHistoryResponse.Data>
            ) {
                loadState.postValue(Resource.Loading)
                viewModelScope.launch(Dispatchers.IO) {
                    // The key is the next key passed by the preceding onResult, such as 2 after
                    // the first page.
                    val pageKey = params.key
                    val res = ApiCallHelper.safeApiCall {
                        repository.getLeadGenerationsHistory(
                            maskedCardId = cardMaskedId,
                            status = status,
                            page = pageKey,
                            perPage = params.requestedLoadSize
                        )
                    }
                    loadState.postValue(res)
                    if (res is Resource.ResourceSuccess) {
                        // The next key advances by one, so page 2 leads to page 3. A null data
                        // list is passed on as empty.
                        callback.onResult(
                            res.data.data ?: emptyList(),
                            pageKey + 1
                        )
                    }
                }
            }
        }

        /**
         * Builds a data source per invalidation with the same card id and status, and publishes
         * each one for the view model's state streams.
         */
        inner class HistoryDataSourceFactory(
            private val cardMaskedId: String,
            private val status: String
        ) : DataSource.Factory<Int, LeadGenerationsHistoryResponse.Data>() {
            // Latest created data source, observed for its states and invalidated on refresh
            val dataSourceLiveData = MutableLiveData<HistoryDataSource>()

            override fun create(): DataSource<Int, LeadGenerationsHistoryResponse.Data> {
                val dataSource = HistoryDataSource(cardMaskedId, status)
                // postValue delivers on the main thread later, so until then dataSourceLiveData
                // still holds the previous source.
                dataSourceLiveData.postValue(dataSource)
                return dataSource
            }
        }
    }

    companion object {
        /**
         * This is the only shown place that stores the Model under "res_drawable", which the lazy
         * model property requires.
         */
        fun newInstance(model: Model): ListHistoryMglFragment {
            return ListHistoryMglFragment().apply {
                arguments = bundleOf("res_drawable" to model)
            }
        }
    }
}
