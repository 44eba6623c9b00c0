/*
 * Shows a dialog listing the cities of one country, with a search box that filters the list as the
 * user types. The view model runs the city request on the IO dispatcher and, on success, maps each
 * response to a City and stores it in a private LiveData. A MediatorLiveData then combines that
 * list with the query into a DisplayCity. The fragment observes two streams: the filtered result
 * fills the adapter and the search labels, while the request's load state drives swipe refresh,
 * the empty state and list visibility. Tapping a row hands the City to the listener and dismisses
 * the dialog, and pull-to-refresh re-runs the same request.
 */
package app.ui.region

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentCityBinding
import app.binding.ItemCityBinding
import viewbinding.viewBinding
import livedata.ResultLiveData
import app.common.ui.lazyViewModel
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.newTextWatcher
import app.common.ui.show
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.CityResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.cityFromResponse
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.inject

class CityPickDialog constructor(
    val country: Country,
    val listener: OnCitySelectedListener?
) : DialogFragment(R.layout.fragment_city) {

    /**
     * Builds a placeholder Country from a name alone, with id -1 and an empty code, and falls back
     * to "Indonesia" when the name is null; the city request sends only country.name.
     */
    constructor(countryName: String?, listener: OnCitySelectedListener) : this(
        Country(
            id = -1,
            name = countryName ?: "Indonesia",
            code = "",
            isActive = true
        ),
        listener
    )

    // Used when the system recreates the dialog, which then closes, as its listener is lost.
    constructor() : this(null, {})

    /**
     * Declared as a fun interface so a lambda can be passed, as the no-argument constructor does
     * with {}.
     */
    fun interface OnCitySelectedListener {

        fun onCitySelected(city: City)
    }

    private val binding by viewBinding(FragmentCityBinding::bind)

    private val viewModel by lazyViewModel { CityViewModel(country) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onViewCreated.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboardFor()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener(::onCloseClicked)

        binding.searchInput.hint = getString(
            R.string.hint_search_any,
            getString(R.string.city_hint)
        )
        binding.searchInput.addTextChangedListener(
            newTextWatcher {
                // postValue delivers on the main thread, and if several values are posted before
                // that happens, only the latest one arrives; the mediator then refilters against
                // the full text.
                viewModel.query.postValue(it.toString())
            }
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // The listener is notified before dismiss, so it receives the City while the dialog is
        // still attached.
        val adapter = CityAdapter { city ->
            listener?.onCitySelected(city)
            dismiss()
        }
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        binding.recyclerView.adapter = adapter

        // The result observer is registered before the request is built, so it is already
        // listening by the time the first filtered list is posted.
        viewModel.result.observe(viewLifecycleOwner) { renderCities(binding, it) }

        // The request instance is kept so that pull-to-refresh reruns this same LiveData instead
        // of calling getListCity again.
        val request = viewModel.getListCity()
        request.observe(viewLifecycleOwner) { renderLoadState(binding, it) }
        binding.swipeRefresh.setOnRefreshListener { refreshRequest(request) }
    }

    private fun onCloseClicked(view: View?) {
        dismiss()
    }

    private fun renderCities(
        binding: FragmentCityBinding,
        state: DisplayCity
    ) {
        // The cast relies on the CityAdapter set in onViewCreated. The whole list is replaced, and
        // notifyDataSetChanged rebinds every row.
        with(binding.recyclerView.adapter as CityAdapter) {
            cities = state.cities ?: emptyList()
            notifyDataSetChanged()
        }
        // Search labels appear only after a successful, non-empty load. For example, if the query
        // is "xyz" and no city matches, lbResult and emptySearch are both shown; if the query is
        // empty, both are hidden.
        if (binding.emptyState.isGone && binding.recyclerView.isVisible) {
            binding.lbResult.isGone = state.query.isNullOrEmpty()
            binding.emptySearch.isVisible = !state.query.isNullOrEmpty() && state.cities.isNullOrEmpty()
        } else {
            binding.lbResult.hide()
            binding.emptySearch.hide()
        }
    }

    private fun renderLoadState(
        binding: FragmentCityBinding,
        state: Resource<List<CityResponse>>
    ) {
        // While loading, the search labels and the empty state are hidden, and only the refresh
        // spinner shows.
        val isRefreshing = state is Resource.Loading
        binding.swipeRefresh.isRefreshing = isRefreshing

        if (isRefreshing) {
            binding.emptyState.hide()
            binding.emptySearch.hide()
            binding.lbResult.hide()
        } else {
            // A success with null or empty data shows the empty state instead of the list. Any
            // other finished state also shows the empty state but leaves the list's visibility as
            // it was.
            if (state is Resource.ResourceSuccess) {
                val isEmpty = state.data.isNullOrEmpty()
                binding.emptyState.isVisible = isEmpty
                binding.recyclerView.isVisible = isEmpty.not()
            } else {
                binding.emptyState.show()
                binding.emptySearch.hide()
                binding.lbResult.hide()
            }
        }
    }

    private fun refreshRequest(request: ResultLiveData<List<CityResponse>>) {
        request.refresh()
    }

    /**
     * cities stays null until the first successful load has been posted.
     */
    data class DisplayCity(
        val query: String?,
        val cities: List<City>?
    )

    class CityViewModel(val country: Country) : BaseViewModel() {

        val repository by inject<MerchantWalletApi>()
        private val cacheDatabase by inject<CacheDatabase>()

        /**
         * Holds the full, unfiltered list; only the success callback in getListCity writes to it.
         */
        private val cities = MutableLiveData<List<City>>()

        val query = MutableLiveData<String>()
        /**
         * Whichever source changes, the mediator recomputes using that source's new value and the
         * other source's current value.
         */
        val result = MediatorLiveData<DisplayCity>().apply {
            addSource(cities) { onCitiesChanged(this, it) }
            addSource(query) { onQueryChanged(this, it) }
        }

        private fun onCitiesChanged(result: MediatorLiveData<DisplayCity>, data: List<City>?) {
            applyFilter(result, query.value, data)
        }

        private fun onQueryChanged(result: MediatorLiveData<DisplayCity>, data: String?) {
            applyFilter(result, data, cities.value)
        }

        // Keeps only the cities whose name contains the query, ignoring case.
        private fun applyFilter(
            result: MediatorLiveData<DisplayCity>,
            query: String?,
            cities: List<City>?
        ) {
            // An empty query passes the full list through. A null or empty list is passed through
            // unchanged, so null stays null. Example: with [Bandung, Jakarta] and the query "AND",
            // only Bandung is kept, and a city with a null name never matches.
            if (query.isNullOrEmpty() || cities.isNullOrEmpty()) {
                result.postValue(DisplayCity(query, cities))
            } else {
                result.postValue(
                    DisplayCity(
                        query,
                        cities.filterTo(ArrayList(), { it.name?.contains(query, true) ?: false })
                    )
                )
            }
        }

        fun getListCity(): ResultLiveData<List<CityResponse>> {
            // On success, each response is mapped with this country and posted to cities, which
            // refilters using the current query.
            return ResultLiveData(
                Dispatchers.IO,
                networkCall = { repository.getCities(country = country.name) }
            ).onSuccess { cities.postValue(it.map { response -> cityFromResponse(response, country) }) }
        }
    }

    class CityAdapter(
        val itemClick: (City) -> Unit
    ) : RecyclerView.Adapter<CityAdapter.CityViewHolder>() {

        var cities: List<City> = emptyList()

        inner class CityViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            ItemCityBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
        ) {
            private val binding = ItemCityBinding.bind(itemView)

            // Looks the city up by the position captured in bind; because each list change calls
            // notifyDataSetChanged, the rows are rebound with fresh positions.
            private fun onItemClick(position: Int, view: View) {
                itemClick(cities[position])
            }

            fun bind(position: Int) {
                binding.cityName.text = cities[position].name
                // The click listener is set again on every bind, so a reused row always refers to
                // its current position.
                binding.root.setOnClickListener { onItemClick(position, it) }
            }
        }

        override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
            return CityViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return cities.size
        }
    }
}
