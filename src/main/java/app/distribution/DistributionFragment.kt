/*
 * Shows a card's distribution section: a title chosen from the card detail and a list of at most
 * five stores or distributors. The view model's cardDetail sets the title and its stateLiveData
 * picks the adapter, while renderState swaps the shimmer for content. Tapping a store opens a maps
 * view; tapping a distributor or see-all navigates, passing a distributor under the "distributor"
 * key.
 */
package app.distribution

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import viewbinding.viewBinding
import app.common.ui.ListDividerDecoration
import app.common.ui.hide
import app.common.ui.isFragmentPackageEnabled
import app.common.ui.show
import app.store.StoreListAdapter
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import app.binding.LayoutDistributionBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.common.distributor.DistributionChannelFragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.viewModel

class DistributionFragment :
    BaseCardDetailFragment<DistributionViewModel>(R.layout.layout_distribution) {

    override val vm: DistributionViewModel by koinScope.viewModel(owner = { ViewModelOwner.from(this) })
    private val binding by viewBinding(LayoutDistributionBinding::bind)

    /**
     * Base setup runs first, and the list is configured before the observers attach, so the first
     * state arriving already has a layout manager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        vm.cardDetail.observe(viewLifecycleOwner) { bindTitle(it) }
        vm.stateLiveData.observe(viewLifecycleOwner) { renderState(it) }
    }

    private fun LayoutDistributionBinding.initView() {
        rvDistributionChannel.layoutManager = LinearLayoutManager(context)
        rvDistributionChannel.addItemDecoration(ListDividerDecoration(requireContext(), 1, true))
        // The list scrolls with its enclosing layout instead of on its own, which works because it
        // never shows more than five rows.
        rvDistributionChannel.isNestedScrollingEnabled = false
    }

    private fun LayoutDistributionBinding.bindTitle(cardDetail: CardDetail?) {
        // A null detail leaves the title as it is. Any non-null garmeVio selects the
        // store-location label, even one without stores.
        if (cardDetail == null) return
        tvTitle.text = if (cardDetail.garmeVio != null) {
            getString(R.string.label_card_store_location)
        } else {
            getString(R.string.page_title_distribution_channel)
        }
    }

    private fun LayoutDistributionBinding.renderState(state: DistributionViewModel.DistributionState?) {
        // A null state returns before the shimmer is stopped, so the placeholder keeps animating.
        if (state == null) return
        clContent.show()
        shimmerLayout.stopShimmerAnimation()
        shimmerLayout.hide()

        when (state) {
            is DistributionViewModel.DistributionState.StoresLoaded -> {
                val stores = state.value
                // Only the first store's distributor is read; it labels every store on the map and
                // feeds see-all.
                val distributor = stores.firstOrNull()?.distributor

                val storesAdapter = StoreListAdapter { store ->
                    val isMapAppInstalled = isFragmentPackageEnabled("com.google.android.apps.maps")
                    val gmmIntentUri =
                        if (isMapAppInstalled) Uri.parse("geo:${Uri.encode(store.address)}?q=${Uri.encode("${store.address}(${distributor?.name} - ${store.name})")}")
                        else Uri.parse("http://maps.google.com/?q=${Uri.encode("${store.address}(${distributor?.name} - ${store.name})")}")
                    val intent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    if (isMapAppInstalled) {
                        intent.setPackage("com.google.android.apps.maps")
                    }
                    startActivity(intent)
                }

                // An empty list hides the whole content block, not just the list.
                if (stores.isEmpty()) {
                    clContent.hide()
                } else {
                    clContent.show()
                    rvDistributionChannel.adapter = storesAdapter
                    storesAdapter.stores = stores
                    llDistributionChannel.show()

                    rvDistributionChannel.show()
                    // With eight stores, five rows appear and see-all opens the distributor's full
                    // store list.
                    if (stores.size > 5) {
                        bSeeAll.show()
                        storesAdapter.stores = stores.subList(0, 5)
                        bSeeAll.setOnClickListener {
                            openStoreList(distributor)
                        }
                    } else {
                        bSeeAll.hide()
                        storesAdapter.stores = stores
                    }
                }
            }
            is DistributionViewModel.DistributionState.DistributorsLoaded -> {
                shimmerLayout.hide()
                val distributors = state.value
                if (distributors.isEmpty()) {
                    llDistributionChannel.hide()
                } else {
                    llDistributionChannel.show()
                }

                // A tapped row sends that distributor under the same "distributor" key that
                // openStoreList uses.
                val distributionAdapter = DistributorAdapter { distributor ->
                    navigate(
                        R.id.action_cardDetailFragment_to_storeListFragment,
                        bundleOf("distributor" to distributor)
                    )
                }
                rvDistributionChannel.adapter = distributionAdapter

                // See-all always receives the full list, not the five shown, and the listener is
                // attached even while the button is hidden.
                bSeeAll.setOnClickListener {
                    openDistributionChannels(distributors)
                }
                if (distributors.size > 5) {
                    bSeeAll.show()
                    distributionAdapter.setItems(distributors.subList(0, 5))
                } else {
                    bSeeAll.hide()
                    distributionAdapter.setItems(distributors)
                }
            }
        }
    }

    private fun openStoreList(distributor: StoreDetailResponse.Distributor?) {
        // Nothing happens without a distributor id. The network distributor becomes a card-detail
        // Distributor (id, name, code), the same type a distributor row passes.
        val id = distributor?.id ?: return
        navigate(
            R.id.action_cardDetailFragment_to_storeListFragment,
            bundleOf(
                "distributor" to CardDetail.Program.Distributor(id, distributor.name, distributor.code)
            )
        )
    }

    private fun openDistributionChannels(distributors: List<CardDetail.Program.Distributor>) =
        navigate(
            R.id.action_cardDetailFragment_to_distributionChannelFragment,
            DistributionChannelFragment.createArgs(distributors)
        )
}
