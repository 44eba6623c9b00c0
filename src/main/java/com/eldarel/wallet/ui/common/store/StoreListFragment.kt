/*
 * Shows a distributor's stores as a searchable list and opens a tapped store in a maps app or
 * browser. Search text and pull-to-refresh go to the nested view model. The view model merges the
 * current query with the location-based store lookup into one LiveData. The fragment observes that
 * LiveData, keeps only stores that are active and match the query, and switches between the
 * shimmer, the list and an empty message. Location permission is requested through EasyPermissions
 * while results report it missing. The rationaleShown flag on the view model stops repeat prompts,
 * and a grant triggers a refresh.
 */
package com.eldarel.wallet.ui.common.store

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import app.binding.ActivityStoreListBinding
import app.common.ui.ListDividerDecoration
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.isFragmentPackageEnabled
import app.common.ui.lazyViewModel
import app.common.ui.newTextWatcher
import app.common.ui.show
import androidx.lifecycle.viewModelScope
import location.LocationResult
import app.wallet.api.Resource
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.location.DistributorSelector
import app.store.StoreListAdapter
import viewbinding.viewBinding

class StoreListFragment : BaseFragment(R.layout.activity_store_list), EasyPermissions.RationaleCallbacks {

    /**
     * The view model is built from the fragment arguments, so requireArguments throws when the
     * fragment has none, and the view model needs a "distributor" parcelable among them.
     */
    private val viewModel: StoreListViewModel by lazyViewModel {
        StoreListViewModel(requireArguments())
    }
    private val binding by viewBinding(ActivityStoreListBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        binding.rvStoreList.layoutManager = LinearLayoutManager(view.context)
        binding.swipeRefresh.setOnRefreshListener(::refreshStores)
        binding.etSearch.addTextChangedListener(
            newTextWatcher { query -> viewModel.updateQuery(query) },
        )
        binding.rvStoreList.addItemDecoration(
            ListDividerDecoration(requireContext(), DividerItemDecoration.VERTICAL, false),
        )
        // The store's latLng serves as both the map centre and the pin query, and the pin label is
        // "distributor - store". For example, "Acme - Main St" is passed through Uri.encode so its
        // spaces cannot break the URI. When the maps package is not enabled, the same query goes
        // to a web URL that any ACTION_VIEW handler can open.
        val adapter = StoreListAdapter { storeWrapper ->
            if (isFragmentPackageEnabled("com.google.android.apps.maps")) {
                val gmmIntentUri = ("geo:${storeWrapper.latLng}" +
                        "?q=${storeWrapper.latLng}(" + Uri.encode("${viewModel.distributor.name} - ${storeWrapper.name}") + ")").toUri()

                //get store position
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                    //support google map app
                    setPackage("com.google.android.apps.maps")
                }
                startActivity(mapIntent)
            } else {
                // Attempt to start an activity that can handle the Web URI type
                val gmmOpenURI =
                    "http://maps.google.com/" +
                            "?q=${storeWrapper.latLng}(" +
                            Uri.encode("${viewModel.distributor.name} - ${storeWrapper.name}") + ")"
                val webMapIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(gmmOpenURI))
                startActivity(webMapIntent)
            }
        }

        binding.rvStoreList.adapter = adapter

        viewModel.results.observe(viewLifecycleOwner) { state ->
            if (state == null) {
                return@observe
            }
            // postResult only posts Success results, so this block runs for each state emitted by
            // the view model.
            state.request?.let { request ->
                //if not granted permission and not shown rationale => show rationale
                if (!request.hasLocationPermission && !viewModel.rationaleShown) {
                    val rationale = PermissionRequest
                        .Builder(this, PERMISSION_ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .setRationale("${getString(R.string.permission_title_location)}\n${getString(R.string.permission_location_here)}")
                        .build()
                    EasyPermissions.requestPermissions(rationale)
                }

                val resource = request.resource
                binding.swipeRefresh.isRefreshing = resource is Resource.Loading
                // The shimmer only replaces the list while nothing has been shown yet. Later
                // reloads keep the current stores visible and rely on the swipe spinner alone.
                if (resource is Resource.Loading && adapter.itemCount == 0) {
                    binding.shimmerLayout.show()
                    binding.shimmerLayout.startShimmerAnimation()
                    binding.rvStoreList.hide()
                } else {
                    binding.shimmerLayout.hide()
                    binding.shimmerLayout.stopShimmerAnimation()
                    binding.rvStoreList.show()
                }

                if (resource is Resource.ResourceSuccess) {
                    val query = state.query

                    val stores = mutableListOf<StoreDetailResponse>()

                    // A null or blank query keeps every store, and inactive stores are always
                    // dropped. For example, with query "mall" and three stores of which two match
                    // but one is inactive, one store is listed and the count shows 1.
                    resource.data.forEach { store ->
                        val match = if (!query.isNullOrBlank()) {
                            store.matches(query)
                        } else {
                            true
                        }

                        if (match && store.isActive) {
                            stores.add(store)
                        }
                    }

                    (binding.rvStoreList.adapter as StoreListAdapter).stores = stores
                    binding.tvCount.text = stores.size.toString()

                    // The message depends on the live query, not state.query. With query "xyz" and
                    // no matches, the no-result text shows. With no query and no active stores,
                    // the empty text shows instead.
                    if (stores.isEmpty() && viewModel.query.value != null) {
                        //no result hide recyclerview and show textview
                        binding.rvStoreList.hide()
                        binding.tvError.show()
                        binding.tvError.text = getString(R.string.message_store_search_no_result)
                    } else if (stores.isEmpty()) {
                        binding.rvStoreList.hide()
                        binding.tvError.show()
                        binding.tvError.text = getString(R.string.message_store_empty)
                    } else {
                        binding.rvStoreList.show()
                        binding.tvError.hide()
                    }
                }

                // Runs after the list views are updated, for every resource state including
                // loading and failures.
                handleFragmentGenericState(resource)
            }
        }
    }

    private fun refreshStores() {
        viewModel.refresh()
    }

    fun setupToolbar() {
        val toolbar = binding.toolbar
        // The cast throws unless the host activity is an AppCompatActivity. supportActionBar is
        // non-null here because a toolbar was just set.
        val appCompatActivity: AppCompatActivity = activity as AppCompatActivity
        appCompatActivity.setSupportActionBar(toolbar)
        appCompatActivity.supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_24_chevron_left_app_bar_foreground)
            setDisplayHomeAsUpEnabled(true)
        }

        toolbar.setNavigationIcon(R.drawable.ic_24_chevron_left_app_bar_foreground)
        toolbar.setNavigationOnClickListener(::navigateBack)
    }

    private fun navigateBack(@Suppress("UNUSED_PARAMETER") view: View) {
        activity?.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Both outcomes mark the rationale as shown so the observer stops prompting. Only a grant
        // refreshes the lookup, so results computed without the permission are replaced.
        EasyPermissions.onRequestPermissionsResult(
            PERMISSION_ACCESS_FINE_LOCATION,
            permissions,
            grantResults,
            object : EasyPermissions.PermissionCallbacks {
                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                    markRationaleShown()
                }

                override fun onPermissionsGranted(
                    requestCode: Int,
                    perms: List<String>
                ) {
                    markRationaleShown()
                    when (requestCode) {
                        PERMISSION_ACCESS_FINE_LOCATION -> {
                            viewModel.refresh()
                        }
                    }
                }

                override fun onRequestPermissionsResult(
                    requestCode: Int,
                    permissions: Array<out String>,
                    grantResults: IntArray
                ) {}
            },
        )
    }

    override fun onRationaleAccepted(requestCode: Int) {
        markRationaleShown()
    }

    /**
     * Leaves rationaleShown false, so the next emitted state asks again.
     */
    override fun onRationaleDenied(requestCode: Int) { }

    private fun markRationaleShown() {
        viewModel.rationaleShown = true
    }

    companion object {
        private const val PERMISSION_ACCESS_FINE_LOCATION = 112
    }

    class StoreListViewModel(arg: Bundle) : BaseViewModel() {
        /**
         * Throws when the "distributor" argument is missing, so the fragment must always be given
         * one.
         */
        val distributor = arg.getParcelable<CardDetail.Program.Distributor>("distributor")!!
        private val repository = DistributorSelector(viewModelScope)

        val query = MutableLiveData<String?>(null)

        /**
         * One lookup LiveData is created per view model, and refresh re-emits through it rather
         * than replacing it.
         */
        private val searchResults = repository.storesFor(distributor)

        var rationaleShown = false

        data class StoreList(
            val query: String?,
            val request: LocationResult.Success?,
        )

        /**
         * A change in either source re-posts the pair, combining the latest query with the latest
         * lookup. Typing therefore re-filters the last stores without a new lookup, and a new
         * lookup reuses the current query.
         */
        val results = MediatorLiveData<StoreList>().apply {
            addSource(query) { postResult(it, searchResults.value) }
            addSource(searchResults) { postResult(query.value, it) }
        }

        private fun postResult(
            query: String?,
            request: LocationResult?
        ) {
            // Results that are not Success post nothing, so the last StoreList stays on screen.
            // postValue delivers the value on the main thread later, not synchronously.
            if (request is LocationResult.Success) {
                this.results.postValue(StoreList(query, request))
            }
        }

        fun updateQuery(query: CharSequence) {
            // Whitespace-only input becomes null, so "  " behaves like an empty search and shows
            // the empty-list message rather than the no-result one.
            this.query.value = query.takeIf { it.isNotBlank() }?.toString()
        }

        fun refresh() {
            // The reload reaches the screen through searchResults and the mediator, not through a
            // return value.
            repository.refresh()
        }
    }
}
