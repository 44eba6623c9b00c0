/*
 * Shows a full-screen dialog that lists one level of a region hierarchy, from countries down to
 * subdistricts, loaded by a view model from the wallet API and mapped to RegionItem lists. When
 * the arg lacks the parent that level needs, the dialog first opens a nested picker for that
 * parent as a child fragment, and binds its own view model only after a parent is picked. The view
 * model's regionPager fetches raw responses and regionItems maps them to items. setUpBindings then
 * feeds those items into ListAdapter, whose filter narrows the list by item key as the search text
 * changes. Selection and cancellation are reported only through constructor lambdas, which are not
 * saved with the fragment.
 */
package app.ui.region

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CountryFragmentBinding
import app.binding.ListItemCountryBinding
import livedata.ResultLiveData
import app.common.ui.handleGenericState
import app.common.ui.hideKeyboardFor
import app.common.ui.newTextWatcher
import app.common.ui.provideViewModel
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.AreasResponse
import com.eldarel.common.model.network.response.CityResponse
import com.eldarel.common.model.network.response.CityResponse2
import com.eldarel.common.model.network.response.CountryResponse
import com.eldarel.common.model.network.response.ProvinceResponse
import com.eldarel.common.model.network.response.SuburbResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.cityFromResponse
import com.eldarel.wallet.datasource.db.cache.entity.cityOf
import com.eldarel.wallet.datasource.db.cache.entity.countryOf
import com.eldarel.wallet.datasource.db.cache.entity.districtOf
import com.eldarel.wallet.datasource.db.cache.entity.provinceOf
import com.eldarel.wallet.datasource.db.cache.entity.subDistrictOf
import org.koin.core.component.inject

/**
 * Dialog listing one level of regions, chosen by arg. Picking an item calls onSelected and then
 * dismisses. onDismiss runs only when the dialog is cancelled, or when a nested parent picker is
 * cancelled. Recreated by the system, it has lost its callbacks and closes at once.
 */
class PickRegionDialog<T : RegionItem<*>> @JvmOverloads constructor(
    val arg: RegionArg<T>,
    val onSelected: (T) -> Unit,
    val onDismiss: (() -> Unit)? = null
) : DialogFragment() {

    /**
     * No-arg constructor for system recreation: it supplies the All arg and an empty onSelected,
     * and onCreate dismisses any instance rebuilt from saved state.
     */
    @Suppress("UNCHECKED_CAST")
    constructor() : this(RegionArg.All as RegionArg<T>, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the system rebuilt this fragment, so the real callbacks are gone
        // and only the placeholder ones from the no-arg constructor remain.
        if (savedInstanceState != null) dismiss()
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CountryFragmentBinding.inflate(inflater, container, false).also {
            // The title names the level being listed, not the arg's parent: a CountryArg lists
            // provinces, so it gets the province title.
            val name = when (arg) {
                is RegionArg.All -> R.string.label_country_title
                is RegionArg.CountryArg -> R.string.label_province_title
                is RegionArg.ProvinceCountryArg -> R.string.label_city_title
                is RegionArg.CityArg -> R.string.label_district_title
                is RegionArg.DistrictArg -> R.string.label_subdistrict_title
            }
            it.title.setText(name)
            it.searchInput.hint = String.format(getString(R.string.hint_search_any), getString(name).capitalize())
            it.closeButton.setOnClickListener {
                dialog?.cancel()
            }
            // A plain dismiss() does not fire this listener, so picking an item never calls
            // onDismiss; only cancel via back, outside touch or the close button does.
            dialog?.setOnCancelListener {
                onDismiss?.invoke()
            }
        }

        binding.countryList.layoutManager = LinearLayoutManager(context)
        val adapter = ListAdapter<T> {
            onSelected(it)
            dismiss()
        }
        // The adapter is attached now but stays empty until setUpBindings runs, which waits for a
        // nested parent pick when one is needed.
        binding.countryList.adapter = adapter
        // When the parent region is missing, it is picked first in a nested dialog
        when (arg) {
            is RegionArg.All -> null
            is RegionArg.CountryArg -> if (arg.country != null) null else RegionArg.All
            is RegionArg.ProvinceCountryArg -> if (arg.country == null && arg.province == null) RegionArg.CountryArg(null) else null
            is RegionArg.CityArg -> if (arg.city == null) RegionArg.ProvinceCountryArg(null as Country?) else null
            is RegionArg.DistrictArg -> if (arg.district == null) RegionArg.CityArg(null) else null
        }?.let { base ->
            PickRegionDialog(
                base,
                {
                    // This arg shadows the outer one. It is built from the parent just picked, so
                    // the list below shows children of that parent, e.g. a picked province yields
                    // a ProvinceCountryArg (its cities).
                    val arg = when (it) {
                        is RegionItem.CountryItem -> RegionArg.CountryArg(it.value)
                        is RegionItem.ProvinceItem -> RegionArg.ProvinceCountryArg(it.value)
                        is RegionItem.CityItem -> RegionArg.CityArg(it.value)
                        is RegionItem.DistrictItem -> RegionArg.DistrictArg(it.value)
                        is RegionItem.SubDistrictItem -> error("should not happen, no recursive region after subdistrict")
                    }
                    // Each nested picker may itself lack a parent, so the chain can go four deep:
                    // DistrictArg(null) opens CityArg(null), then ProvinceCountryArg(null), then
                    // CountryArg(null), then All. Each pick binds the dialog below it.
                    provideViewModel(PickRegionViewModel(arg)).also {
                        setUpBindings(binding, it, adapter)
                    }
                },
                {
                    // Without a parent this level has nothing to list, so cancelling the parent
                    // picker also closes this dialog. Nested tags append "_" to this dialog's tag,
                    // keeping each level's tag distinct.
                    onDismiss?.invoke()
                    dismiss()
                }
            ).show(childFragmentManager, "${tag}_")
        } ?: provideViewModel(PickRegionViewModel(arg)).also {
            setUpBindings(binding, it, adapter)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the soft keyboard that the search field may have opened.
        hideKeyboardFor()
    }

    private fun setUpBindings(
        binding: CountryFragmentBinding,
        viewModel: PickRegionViewModel<*>,
        adapter: ListAdapter<T>
    ) {
        binding.searchInput.addTextChangedListener(newTextWatcher {
            // postValue delivers on the main thread, and when several posts arrive before
            // delivery, only the last one is kept.
            viewModel.searchQuery.postValue(it.toString())
        })
        // The query observer is attached only after regionPager emits, so text typed earlier is
        // applied when the first result arrives; LiveData hands a new observer its latest value.
        viewModel.regionPager.observe(viewLifecycleOwner) {
            binding.swipeRefresh.isRefreshing = it is Resource.Loading
            // Loading and failure states both go to handleGenericState; only success skips it.
            if (it !is Resource.ResourceSuccess) {
                binding.root.context.handleGenericState(it)
            }
            viewModel.searchQuery.observe(viewLifecycleOwner) { query ->
                adapter.filter.filter(query)
            }
        }
        // A null mapping is ignored. A non-null list replaces the full list, and the cast is
        // unchecked against T.
        viewModel.regionItems.observe(viewLifecycleOwner) {
            it?.let {
                @Suppress("UNCHECKED_CAST")
                adapter.visibleItems = it as List<T>
            }
        }
        binding.swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh re-runs the same network call chosen by the view model's arg.
            viewModel.regionPager.refresh()
        }
    }

    /**
     * This T shadows the dialog's T, so the two are separate type parameters.
     */
    inner class ListAdapter<T : RegionItem<*>> (
        val itemClick: (T) -> Unit
    ) : RecyclerView.Adapter<ListAdapter<T>.ListItemViewHolder>(), Filterable {
        var visibleItems: List<T> = emptyList()
            set(value) {
                field = value
                // allItems keeps the latest list assigned from outside the filter. Filter results
                // change only visibleItems, so each search runs against the full list.
                if (!publishingFilter) {
                    allItems = value
                }
                notifyDataSetChanged()
            }

        var allItems: List<T> = emptyList()
            private set

        /**
         * True only while publishResults assigns visibleItems, which tells the setter not to
         * overwrite allItems with a filtered subset.
         */
        private var publishingFilter = false

        override fun getFilter(): Filter = object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // Matching is a case-insensitive substring test on key: "an" matches "Japan" and
                // "France". An item with a null key never matches a non-blank query.
                val query = charSequence?.toString()?.lowercase()
                return FilterResults().apply {
                    // A null or blank query restores the full list.
                    values = if (query.isNullOrBlank()) allItems else allItems.filter { it.key?.lowercase()?.contains(query) == true }
                }
            }

            // Filter calls publishResults on the main thread, so the flag and the list change
            // happen where RecyclerView reads them.
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                publishingFilter = true
                @Suppress("UNCHECKED_CAST")
                visibleItems = filterResults.values as List<T>
                publishingFilter = false
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = visibleItems.size

        override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
            return ListItemViewHolder(parent)
        }

        inner class ListItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_country, parent, false)
        ) {
            private val binding = ListItemCountryBinding.bind(itemView)
            fun bind(position: Int) {
                // A null key shows as empty text.
                binding.name.text = visibleItems[position].key
                // The listener reads visibleItems at click time by bound position, and every list
                // change calls notifyDataSetChanged, so rows are rebound before positions go
                // stale.
                binding.root.setOnClickListener {
                    itemClick(visibleItems[position])
                }
            }
        }
    }

    /**
     * Loads the level named by arg. Every level but All and ProvinceCountryArg requires its parent to be
     * present, or the !! throws when the source runs.
     */
    class PickRegionViewModel<R : RegionItem<*>>(arg: RegionArg<R>) : BaseViewModel() {

        /**
         * Koin's inject is lazy, so the API and cache are resolved on first use, not at
         * construction.
         */
        val repository: MerchantWalletApi by inject()
        private val cacheDatabase: CacheDatabase by inject()

        /**
         * It has no initial value, so no filter runs until the user types.
         */
        val searchQuery = MutableLiveData<String>()
        /**
         * networkCall chooses the API call by arg level. Each level passes the ids of its whole
         * parent chain, read through the parent objects held in the arg.
         */
        val regionPager: ResultLiveData<Any> = ResultLiveData<Any>(
            scope,
            networkCall = {
                when(arg) {
                    is RegionArg.All -> repository.getCountry()
                    is RegionArg.CountryArg -> repository.getProvinces(arg.country!!.id)
                    is RegionArg.ProvinceCountryArg -> if (arg.province != null) {
                        // With a province, cities are fetched by country id and province id, so
                        // the province must carry its country.
                        repository.getCities(arg.province.country!!.id, arg.province.id)
                    } else {
                        // Without a province, a country is required, and cities are fetched by
                        // country name; that call yields a list rather than a CityResponse2, which
                        // regionItems handles separately.
                        if (arg.country == null) throw NullPointerException("argument is null")
                        repository.getCities(country = arg.country.name)
                    }
                    is RegionArg.CityArg -> repository.getSuburbs(arg.city!!.province!!.country!!.id, arg.city.province!!.id, arg.city.id)
                    is RegionArg.DistrictArg -> repository.getAreas(arg.district!!.city!!.province!!.country!!.id, arg.district.city!!.province!!.id, arg.district.city!!.id, arg.district.id)
                }
            }
        )
        /**
         * Null data stays null. Each item is built with its parent attached, for example
         * provinceOf(it, arg.country) for a CountryArg, so a later pick carries the chain that the
         * next level's !! lookups walk.
         */
        val regionItems: LiveData<List<RegionItem<out Parcelable>>?> = regionPager.asLiveData().map {
            it?.let {
                when (arg) {
                    is RegionArg.All -> (it as CountryResponse).data.map { RegionItem.CountryItem(countryOf(it)) }
                    is RegionArg.CountryArg -> (it as ProvinceResponse).data.map { RegionItem.ProvinceItem(provinceOf(it, arg.country!!)) }
                    is RegionArg.ProvinceCountryArg -> when (it) {
                        is CityResponse2 -> it.data.map { RegionItem.CityItem(cityOf(it, arg.province!!)) }
                        is List<*> -> (it as List<CityResponse>).map { RegionItem.CityItem(cityFromResponse(it, arg.country)) }
                        else -> emptyList()
                    }
                    is RegionArg.CityArg -> (it as SuburbResponse).data.map { RegionItem.DistrictItem(districtOf(it, arg.city!!)) }
                    is RegionArg.DistrictArg -> (it as AreasResponse).data.map { RegionItem.SubDistrictItem(subDistrictOf(it, arg.district!!)) }
                }
            }
        }
    }
}
