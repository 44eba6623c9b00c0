/*
 * Shows a store's lead detail screen: a header, category tabs over a ViewPager2, action buttons
 * and a search overlay, all fed by LiveData from the activity-scoped MGLViewModel. onCreateView
 * builds the pager from whatever detail is already cached, then wires clicks and observers. After
 * that, bindStoreDetail refills the adapter, enables or disables the actions and restores the page
 * each time the detail changes. The selected tab goes both ways: page changes are reported through
 * selectTab, and either that value or the saved "page" entry is applied back. Typed search text
 * goes into searchQuery, whose observer swaps the tabs and pager for the child SearchFragment.
 */
package com.eldarel.mgl.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import category.CategoryFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.mgl.MGLActivity
import com.eldarel.mgl.MGLViewModel
import com.eldarel.mgl.detail.sell.MGLShareBottomSheet
import com.eldarel.suntory.R
import com.eldarel.suntory.mgl.R as MglR
import com.eldarel.wallet.base.BaseFragment
import app.binding.MglFragmentDetailBinding
import app.wallet.api.Resource
import search.SearchFragment
import app.common.ui.AnalyticsTracker
import app.common.ui.bindSearchText
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.show

class MGLDetailFragment : BaseFragment(MglR.layout.mgl_fragment_detail) {

    /**
     * Owned by the activity, so any other fragment that asks the activity for MGLViewModel gets
     * this same instance, and its state outlives this fragment's view.
     */
    private val viewModel: MGLViewModel by viewModels(
        ownerProducer = {
            requireActivity()
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = MglFragmentDetailBinding.inflate(inflater, container, false)
        AnalyticsTracker.getInstance().logScreen("MGL")
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { _, insets ->
            applyTopInsets(binding, insets)
        }
        // Asks for a fresh insets pass, so the toolbar listener runs even if the window has
        // already dispatched insets.
        ViewCompat.requestApplyInsets(binding.appBar)

        val detail = viewModel.leadsDetail().value
        // A null or not yet loaded detail gives a pager with zero pages. The leadsDetail observer
        // below later calls setCategories, which skips the refresh if the list is equal.
        val adapter = DetailPagerAdapter(this, detail?.categories() ?: emptyList())
        binding.viewPager.adapter = adapter
        // attach creates one tab per adapter item and titles each one through bindTabText, which
        // requires the position to be a valid category index.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            bindTabText(adapter, tab, position)
        }.attach()

        binding.bBack.setOnClickListener {
            onBackClicked(it)
        }
        binding.btnStatistics.setOnClickListener {
            onStatisticsClicked(it)
        }
        binding.btnShare.setOnClickListener {
            onShareClicked(it)
        }
        binding.btnWhatsapp.setOnClickListener {
            onContactClicked(it)
        }
        binding.btnSecondAction.setOnClickListener {
            onSecondActionClicked(it)
        }
        binding.btnSortFilter.setOnClickListener {
            onSortFilterClicked(it)
        }
        // Runs on every view creation, and replace swaps out any fragment already in the
        // container.
        val searchFragment = SearchFragment()
        childFragmentManager
            .beginTransaction()
            .replace(MglR.id.fragmentSearch, searchFragment)
            .commit()

        // A null text becomes a null query, which toggleSearchMode treats the same as a blank one.
        binding.etSearch.bindSearchText { query ->
            viewModel.searchQuery().value = query?.toString()
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Also fires for the programmatic setCurrentItem in bindStoreDetail, which keeps the
            // view model's selected tab in sync with the pager.
            override fun onPageSelected(position: Int) {
                viewModel.selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        viewModel.leadsDetail().observe(viewLifecycleOwner) { data ->
            bindStoreDetail(binding, adapter, savedInstanceState, data)
        }

        viewModel.loading().observe(viewLifecycleOwner) { state ->
            handleLoading(binding, state)
        }

        viewModel.sellerName().observe(viewLifecycleOwner) { sellerName ->
            bindSeller(binding, sellerName)
        }

        viewModel.searchQuery().observe(viewLifecycleOwner) { query ->
            toggleSearchMode(binding, query)
        }

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Looks the pager up through the current view, so nothing is saved once the view is gone.
        // bindStoreDetail reads this "page" key back.
        val currentPage = view?.findViewById<ViewPager2>(MglR.id.viewPager)?.currentItem

        if (currentPage != null) {
            outState.putInt("page", currentPage)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Greys out and disables the share, second action and WhatsApp buttons when false. It also
     * swaps the divider, label, tabs, pager and search field for the empty state, and back again
     * when true.
     */
    private fun setActionButtonsEnabled(binding: MglFragmentDetailBinding, enabled: Boolean) {
        val context = binding.root.context
        binding.btnShare.background =
            if (enabled) {
                ContextCompat.getDrawable(context, R.drawable.rounded_corner_16dp_outline_color_secondary)
            } else {
                ContextCompat.getDrawable(context, R.drawable.rounded_corner_16dp_outline_grey)
            }
        binding.btnShare.imageTintList =
            if (enabled) {
                ContextCompat.getColorStateList(context, R.color.colorSecondary)
            } else {
                ContextCompat.getColorStateList(context, R.color.text_tertiary)
            }
        binding.btnSecondAction.setBackgroundColor(
            if (enabled) {
                ContextCompat.getColor(context, R.color.button_blue)
            } else {
                ContextCompat.getColor(context, R.color.text_tertiary)
            }
        )
        binding.btnWhatsapp.setBackgroundColor(
            if (enabled) {
                ContextCompat.getColor(context, R.color.whatsapp_color)
            } else {
                ContextCompat.getColor(context, R.color.text_tertiary)
            }
        )
        binding.btnShare.isEnabled = enabled
        binding.btnSecondAction.isEnabled = enabled
        binding.btnWhatsapp.isEnabled = enabled
        if (enabled) {
            binding.line2.show()
            binding.tvLabel.show()
            binding.tabLayout.show()
            binding.viewPager.show()
            binding.etSearch.show()
            binding.emptyState.hide()
        } else {
            binding.line2.hide()
            binding.tvLabel.hide()
            binding.tabLayout.hide()
            binding.viewPager.hide()
            binding.etSearch.hide()
            binding.emptyState.show()
        }
    }

    /**
     * Hosts one CategoryFragment per category in the parent's child fragment manager, tied to the
     * parent's view lifecycle.
     */
    inner class DetailPagerAdapter(
        parent: Fragment,
        categories: List<LeadsGenerationsDetailResponse.Data.Category>?
    ) : FragmentStateAdapter(
        parent.childFragmentManager,
        parent.viewLifecycleOwner.lifecycle
    ) {

        /**
         * A null list passed to the constructor becomes an empty one.
         */
        private var categories: List<LeadsGenerationsDetailResponse.Data.Category> =
            categories.orEmpty()

        override fun getItemCount(): Int {
            return categories.size
        }

        override fun createFragment(position: Int): Fragment {
            // ViewPager2 only asks for positions from 0 until getItemCount.
            return CategoryFragment.newInstance(categories[position])
        }

        fun getTitle(position: Int): String {
            return categories[position].title()
        }

        fun setCategories(categories: List<LeadsGenerationsDetailResponse.Data.Category>) {
            // Uses List equality, so an equal list arriving again does not rebuild every page and
            // tab.
            if (this.categories != categories) {
                this.categories = categories
                notifyDataSetChanged()
            }
        }
    }

    // Pushes the back button below the status bar.
    private fun applyTopInsets(
        binding: MglFragmentDetailBinding,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // For example, a 63 px status bar inset gives bBack a 63 px top margin.
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val margins = binding.bBack.layoutParams as ViewGroup.MarginLayoutParams
        margins.topMargin = systemInsets.top
        // Reassigning layoutParams makes the margin change take effect.
        binding.bBack.layoutParams = margins
        // Consuming the insets keeps the toolbar's children from receiving them too.
        return WindowInsetsCompat.CONSUMED
    }

    private fun handleLoading(binding: MglFragmentDetailBinding, state: Resource<*>?) {
        // Only Loading shows the progress bar; any other state, including null, hides it.
        if (state is Resource.Loading) {
            binding.progressBar.show()
        } else {
            binding.progressBar.hide()
        }
        if (state is Resource.ErrorState) {
            handleFragmentErrorState(state)
        }
    }

    private fun bindSeller(binding: MglFragmentDetailBinding, sellerName: String?) {
        // A null or empty name hides the label. Any other name is placed into the label_by_params
        // string.
        if (sellerName.isNullOrEmpty()) {
            binding.tvSeller.hide()
            return
        }

        binding.tvSeller.show()

        binding.tvSeller.text =
            String.format(getString(R.string.label_by_params), sellerName)
    }

    private fun toggleSearchMode(binding: MglFragmentDetailBinding, query: String?) {
        // A query of only spaces counts as no search.
        if (query.isNullOrBlank()) {
            val detail = viewModel.leadsDetail().value
            // Tabs and pager come back only if the detail is not loaded yet or has categories. A
            // store without categories keeps showing its empty state.
            if (detail == null || detail.categories().orEmpty().isNotEmpty()) {
                binding.tabLayout.show()
                binding.viewPager.show()
            }
            binding.fragmentSearch.makeInvisible()
        } else {
            binding.tabLayout.hide()
            binding.viewPager.hide()
            binding.fragmentSearch.show()
        }
    }

    private fun bindTabText(
        adapter: DetailPagerAdapter,
        tab: TabLayout.Tab,
        position: Int
    ) {
        tab.text = adapter.getTitle(position)
    }

    private fun onBackClicked(view: View) {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.onBackPressed()
    }

    private fun onStatisticsClicked(view: View) {
        navigate(MglR.id.action_mglDetailFragment_to_statisticFragment)
    }

    private fun onShareClicked(view: View) {
        val leadsDetail = viewModel.leadsDetail().value
        // Does nothing until a detail with a non-null share link has loaded. The contact and
        // second action handlers below follow the same rule.
        val shareLink = leadsDetail?.shareLink() ?: return
        val bottomSheet = MGLShareBottomSheet.newInstance(shareLink)
        navigate(
            MglR.id.action_mglDetailFragment_to_mglShareBottomSheet,
            bottomSheet
        )
    }

    private fun onContactClicked(view: View) {
        val leadsDetail = viewModel.leadsDetail().value
        val shareLink = leadsDetail?.shareLink() ?: return
        (activity as MGLActivity).openWhatsApp(shareLink)
    }

    private fun onSecondActionClicked(view: View) {
        val leadsDetail = viewModel.leadsDetail().value
        val shareLink = leadsDetail?.shareLink() ?: return
        (activity as MGLActivity).openSecondAction(shareLink)
    }

    private fun onSortFilterClicked(view: View) {
        navigate(MglR.id.action_mglDetailFragment_to_sortFilterFragment)
    }

    private fun bindStoreDetail(
        binding: MglFragmentDetailBinding,
        adapter: DetailPagerAdapter,
        savedInstanceState: Bundle?,
        detail: LeadsGenerationsDetailResponse.Data?
    ) {
        // A null emission leaves whatever the screen showed before.
        if (detail == null) {
            return
        }

        binding.ivStore.loadUrlInto(detail.imageUrl(), false)
        binding.tvStoreName.text = detail.storeName()
        val categories = detail.categories().orEmpty()
        if (categories.isNotEmpty()) {
            setActionButtonsEnabled(binding, true)
            // Must come after enabling, because enabling shows tabs and pager, and an active query
            // has to hide them again.
            toggleSearchMode(binding, viewModel.searchQuery().value)

            // Categories are set before setCurrentItem so that the restored index exists in the
            // adapter.
            adapter.setCategories(categories)

            // The page kept in the view model wins over the one saved before recreation.
            val page = viewModel.selectedTab() ?: savedInstanceState?.getInt("page")
            if (page != null) {
                binding.viewPager.setCurrentItem(page, false)
                // With selectedTab null and a saved page of 2, the pager jumps to page 2 with no
                // animation. The key is then dropped so later emissions cannot apply it again.
                savedInstanceState?.remove("page")
            }
        } else {
            setActionButtonsEnabled(binding, false)
        }
    }

    companion object
}
