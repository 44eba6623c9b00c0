/*
 * Shows the redemption catalog as one ViewPager2 tab per category, with a search field, a
 * horizontal balance list, a cart button and a sort/filter button above the pages. All state comes
 * from the activity-scoped CatalogViewModel through LiveData observers registered in
 * onViewCreated, and each observer only toggles visibility or pushes data into the two adapters.
 * The categories observer is the hub: it fills CategoryAdapter, restores the selected page, and
 * then registers the currentPage observer that hides the balance list on buyback tabs and logs a
 * screen event per tab. Page changes flow back to the view model through a ViewPager2 callback.
 */
package com.eldarel.catalog.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.catalog.CatalogViewModel
import app.binding.FragmentCatalogRedemptionBinding
import com.eldarel.suntory.R.string as AppString
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.Category
import com.eldarel.wallet.common.catalog.model.Category.CategoryType
import dr.AmountFormatter
import app.repository.BalanceRepository.BalanceState.BalanceError
import app.repository.BalanceRepository.BalanceState.BalanceIdle
import app.repository.BalanceRepository.BalanceState.BalanceLoaded
import gp.CategoryItemFragment
import kotlin.properties.Delegates
import qo.BalanceAdapter
import qo.SearchFragment
import buyback.BuybackFragment
import app.model.CatalogType
import app.common.ui.AnalyticsTracker
import app.common.ui.dpToPx
import app.common.ui.hide
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.handleFragmentErrorState
import app.common.ui.newTextWatcher
import viewbinding.viewBinding

/**
 * Entry screen for browsing a store catalog; the navigation actions it fires all start from the
 * online redemption destination.
 */
class CatalogRedemptionFragment : BaseFragment(R.layout.fragment_catalog_redemption) {

    private val binding by viewBinding(FragmentCatalogRedemptionBinding::bind)

    private val viewModel by activityViewModels<CatalogViewModel>()

    /**
     * Built lazily on first use, so it holds the card details from the moment of the first screen
     * log and is then reused as the base for every tab event.
     */
    private val analyticsBundle: Bundle by lazy {
        Bundle().apply {
            putAll(AnalyticsTracker.TrackingEvent.cardParams(viewModel.cardRepository().cardDetail.value))
        }
    }

    /**
     * Stores the visible tab under "page" so the categories observer can restore it after
     * recreation when the view model has no current page.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val page = view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem
        if (page != null) {
            outState.putInt("page", page)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance()
            .logScreen(screenName = "Redemption", params = analyticsBundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            // For example, a BUY catalog whose store name is null or blank shows label_shop, a
            // blank name in any other catalog type shows label_available_for_redemption, and a
            // non-blank name is shown as is.
            tvLocation.text = let {
                val isBuy = viewModel.catalogType() == CatalogType.BUY
                val label = viewModel.catalogStore()?.name
                when {
                    label.isNullOrBlank() && isBuy -> getString(AppString.label_shop)
                    label.isNullOrBlank() && !isBuy -> getString(AppString.label_available_for_redemption)
                    else -> label
                }
            }
            btnBack.setOnClickListener {
                activityOrNull?.onBackPressed()
            }

            // True only when the store exists and isOpen is false; a null store counts as false,
            // so the closed banner stays hidden and the balance observer below is registered.
            val hasDelivery = viewModel.catalogStore()?.isOpen == false
            val tabAdapter = CategoryAdapter(this@CatalogRedemptionFragment)
            viewPager.adapter = tabAdapter
            // Tab titles are read from the adapter when the mediator builds tabs, so they reflect
            // whatever dataList holds at that point.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = tabAdapter.getCategoryName(position)
            }.attach()
            viewPager.offscreenPageLimit = 1

            btnCart.setOnClickListener {
                navigate(R.id.action_onlineRedemptionFragment_to_cartFragment)
            }
            ivSortFilter.setOnClickListener {
                navigate(R.id.action_onlineRedemptionFragment_to_sortFilterFragment)
            }

            // The search results fragment sits in its own container and is shown or hidden by the
            // searchQuery observer rather than replaced.
            childFragmentManager.commit {
                add(R.id.fragmentSearch, SearchFragment())
            }
            // Every keystroke is written to the shared query, which drives both the visibility
            // switch below and the search fragment.
            etSearch.addTextChangedListener(newTextWatcher {
                viewModel.searchQuery().value = it.toString()
            })

            rvBalance.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}
            val balanceAdapter = BalanceAdapter()
            rvBalance.adapter = balanceAdapter
            rvBalance.addItemDecoration(
                AmountFormatter(true, 8.dpToPx())
            )

            // A blank or null query restores the balance list, tabs and pager; any other text
            // swaps them for the search container.
            viewModel.searchQuery().observe(viewLifecycleOwner) {
                if (it.isNullOrBlank()) {
                    rvBalance.show()
                    lytTab.show()
                    viewPager.show()
                    fragmentSearch.makeInvisible()
                } else {
                    fragmentSearch.show()
                    viewPager.hide()
                    lytTab.hide()
                    rvBalance.hide()
                }
            }
            // While loading, search and balance are hidden; they come back only through the
            // categories observer or a blank search query.
            viewModel.isLoading().observe(viewLifecycleOwner) {
                if (it == true) {
                    hideSearchAndBalance()
                    shimmerLayout.show()
                    shimmerLayout.startShimmerAnimation()
                    lytStoreClosed.hide()
                } else {
                    shimmerLayout.hide()
                    shimmerLayout.stopShimmerAnimation()
                    if (hasDelivery) {
                        lytStoreClosed.show()
                    } else {
                        lytStoreClosed.hide()
                    }
                }
            }
            // Created once per view so the same instance can be unregistered and re-registered on
            // each categories update without stacking duplicates.
            val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewModel.currentPage().value = position
                }
            }
            // A null value is ignored, while an empty list is treated as a real result and shows
            // the empty state without touching the adapter.
            viewModel.categories().observe(viewLifecycleOwner) { categories ->
                categories ?: return@observe

                if (categories.isEmpty()) {
                    hideSearchAndBalance()
                    tvEmptyState.show()
                } else {
                    tvEmptyState.hide()
                    // Assigning dataList runs updateDataList, which diffs the old and new lists
                    // and notifies the pager of the changes.
                    tabAdapter.dataList = categories
                    // Restore the last selected tab, falling back to the saved state
                    (viewModel.currentPage().value ?: savedInstanceState?.getInt("page", 0))
                        ?.let {
                            viewPager.setCurrentItem(it, false)
                            // Removing the key ensures the saved page is applied only once, even
                            // though this observer runs again on later emissions.
                            savedInstanceState?.remove("page")
                        }
                    viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
                    viewPager.registerOnPageChangeCallback(pageChangeCallback)
                    // A catalog that is only a buyback tab has no searchable items or balances, so
                    // search, balance and the fBalance container are hidden.
                    if (categories.size == 1 && categories.first().isType(CategoryType.BUY_BACK)) {
                        hideSearchAndBalance()
                        fBalance.hide()
                    } else {
                        etSearch.show()
                        rvBalance.show()
                        // With more than five categories, the extra button opens a bottom sheet
                        // for choosing a category.
                        if (categories.size > 5) {
                            lTabMore.show()
                            bTabMore.show()
                            bTabMore.setOnClickListener {
                                navigate(R.id.action_onlineRedemptionFragment_to_selectCategoryBottomSheet)
                            }
                        } else {
                            lTabMore.hide()
                            bTabMore.hide()
                        }
                    }
                    // Clearing earlier observers keeps exactly one currentPage observer, bound to
                    // the current tabAdapter, after repeated categories emissions.
                    viewModel.currentPage().removeObservers(viewLifecycleOwner)
                    viewModel.currentPage().observe(viewLifecycleOwner) { page ->
                        if (page == null) return@observe
                        // A page beyond dataList gives a null title and the UNDEFINED type, so the
                        // balance list is shown and the event carries no category name.
                        val currentTabTitle = tabAdapter.getCategoryName(page)?.toString()
                        TransitionManager.beginDelayedTransition(rvBalance, AutoTransition().apply { duration = 100L })
                        if (tabAdapter.getCategoryType(page) == CategoryType.BUY_BACK) {
                            rvBalance.hide()
                        } else {
                            rvBalance.show()
                        }

                        val bundle = Bundle().apply {
                            putAll(analyticsBundle)
                            putString("category_name", currentTabTitle)
                        }
                        AnalyticsTracker.getInstance()
                            .logScreen(screenName = "Category List", params = bundle)
                    }
                }
            }
            viewModel.cartItems().observe(viewLifecycleOwner) { cartItems ->
                cartItems ?: return@observe

                // The badge shows the sum of quantities, not the number of cart lines; for
                // example, two lines with quantities 2 and 3 show 5.
                val totalItems = cartItems.sumOf { it.quantity() }
                if (totalItems > 0) {
                    tvCartCount.text = totalItems.toString()
                    tvCartCount.show()
                } else {
                    tvCartCount.hide()
                }
            }
            viewModel.sortFilter().observe(viewLifecycleOwner) { sortFilter ->
                if (sortFilter.isDefault) {
                    ivFilterCheck.hide()
                } else {
                    ivFilterCheck.show()
                }
            }
            // Jumps with the default smooth scroll when a category is picked elsewhere, such as in
            // the category bottom sheet.
            viewModel.selectedPage().observe(viewLifecycleOwner) { page ->
                if (page != null) {
                    viewPager.setCurrentItem(page)
                }
            }

            // Balances are observed only when hasDelivery is false, so a closed store never fills
            // the balance list.
            if (!hasDelivery) {
                viewModel.balanceState().observe(viewLifecycleOwner) { state ->
                    when (state) {
                        is BalanceError -> handleFragmentErrorState(state.error())
                        BalanceIdle -> Unit
                        is BalanceLoaded -> {
                            val wallets = state.balances()
                            TransitionManager.beginDelayedTransition(rvBalance, AutoTransition().apply { duration = 100L })
                            // The whole list is replaced and refreshed at once, and an empty
                            // result hides the list.
                            balanceAdapter.setItems(wallets)
                            rvBalance.isVisible = wallets.isNotEmpty()
                            balanceAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the loading, empty and buyback-only branches.
     */
    private fun hideSearchAndBalance() {
        binding.apply {
            etSearch.hide()
            rvBalance.hide()
        }
    }

    companion object

    /**
     * Inner class so its fragments are created from this fragment's state; positions map directly
     * onto dataList indexes.
     */
    inner class CategoryAdapter(fm: Fragment) : FragmentStateAdapter(fm) {

        /**
         * The setter passes the previous list to the diff, so lists must be replaced wholesale
         * rather than mutated in place to be noticed.
         */
        var dataList: List<Category> by Delegates.observable(emptyList()) { _, oldList, newList ->
            updateDataList(oldList, newList)
        }

        /**
         * Buyback categories get the dedicated buyback screen, and every other category gets an
         * item list built from that category.
         */
        override fun createFragment(position: Int): Fragment {
            val categories = dataList
            val category = categories[position]

            return if (category.isType(CategoryType.BUY_BACK)) {
                BuybackFragment.create()
            } else {
                CategoryItemFragment.newInstance(category)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Item IDs come from the category id's hash, so a page keeps its fragment when categories
         * are reordered; containsItem must use the same mapping.
         */
        override fun getItemId(position: Int): Long {
            return dataList[position].id().hashCode().toLong()
        }

        /**
         * Lets FragmentStateAdapter decide whether a stored fragment still belongs to a current
         * category or should be discarded.
         */
        override fun containsItem(itemId: Long): Boolean {
            return dataList.any { it.id().hashCode().toLong() == itemId }
        }

        /**
         * getOrNull makes an out-of-range position return null instead of throwing.
         */
        fun getCategoryName(position: Int): CharSequence? {
            return dataList.getOrNull(position)?.name()
        }

        fun getCategoryType(position: Int): CategoryType {
            return dataList.getOrNull(position)?.type() ?: CategoryType.UNDEFINED
        }

        /**
         * Items are matched by id and counted as changed when the Category objects are not equal,
         * so a renamed category with the same id is updated in place.
         */
        fun updateDataList(
            oldList: List<Category>,
            newList: List<Category>,
        ) {
            val diffUtil = object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldList[oldItemPosition].id() == newList[newItemPosition].id()
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int,
                ): Boolean {
                    return oldList[oldItemPosition] == newList[newItemPosition]
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun getOldListSize(): Int {
                    return oldList.size
                }
            }
            // The diff runs on the calling thread, and the resulting insert, remove, move and
            // change calls go to this adapter.
            val diffResult = DiffUtil.calculateDiff(diffUtil)
            diffResult.dispatchUpdatesTo(this)
        }
    }
}
