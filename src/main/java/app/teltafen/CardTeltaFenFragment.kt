/*
 * Shows the selected cycle's periods as ViewPager2 pages with tabs, using a view model owned by
 * the parent fragment. Cycle emissions decide whether the period button is shown, and a cycle
 * returned under nav_select_period becomes the new selection. That selection drives
 * periodsWithResponse, which updates the adapter, shows or hides the tabs and restores a page. The
 * page callback stores the current page per cycle in the view model. It is detached while the
 * saved page is restored, so the programmatic jump is not stored as a user choice.
 */
package app.teltafen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.binding.FragmentCardTargetAchievementBinding
import app.common.ui.getSavedStateLiveData
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.makeInvisible
import app.common.ui.show
import app.period.Period
import viewbinding.viewBinding
import app.wallet.api.Resource
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.ui.home.detail.teltaFen.SelectPeriodGroupBottomSheet
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle

class CardTeltaFenFragment :
    BaseCardDetailFragment<CardTargetViewModel>(R.layout.fragment_card_target_achievement) {

    /**
     * Because the owner is the parent fragment, the view model and its caches outlive this
     * fragment's view. The factory builds it with no arguments.
     */
    override val vm by viewModels<CardTargetViewModel>(ownerProducer = { requireParentFragment() }) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CardTargetViewModel() as T
            }
        }
    }
    private val binding by viewBinding(FragmentCardTargetAchievementBinding::bind)

    inner class PeriodPagerAdapter() :
        FragmentStateAdapter(this@CardTeltaFenFragment) {
        private var items: List<Period> = emptyList()
        // selectedIndex is the index of the active period, or 0 when no period matches it.
        private var selectedIndex = 0

        val currentPosition: Int get() = selectedIndex

        // FragmentStateAdapter keys its retained page fragments by this id, so getItemId and
        // containsItem must agree. Two periods with the same hashCode would share one id.
        override fun getItemId(position: Int): Long {
            return items[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return items.any { it.hashCode().toLong() == itemId }
        }

        override fun createFragment(position: Int): Fragment {
            val period = items[position]
            return PeriodFragment.newInstance(period = period)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun getTitle(position: Int): String {
            return items[position].name()
        }

        // The diff callback captures the old list before items is replaced. For example, an active
        // name "q2" matching key "Q2" at index 1 gives 1, while no match gives -1, which becomes
        // 0.
        fun updateItems(newItems: List<Period>, activePeriodName: String?) {
            val diffCallback = PeriodDiffCallback(items, newItems)
            items = newItems
            selectedIndex = newItems.indexOfFirst {
                it.key().equals(activePeriodName, ignoreCase = true)
            }.takeIf { it >= 0 } ?: 0

            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
        }

        inner class PeriodDiffCallback(
            private val oldList: List<Period>,
            private val newList: List<Period>
        ) : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size
            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity uses hashCode to match getItemId, so a period that moves keeps its page
                // fragment. Equality decides whether its contents changed.
                return oldList[oldItemPosition].hashCode() == newList[newItemPosition].hashCode()
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }
        }
    }

    /**
     * Loading makes the tabs invisible, keeping their space, and shows progress. Every other state
     * reverses this, and errors also go to the shared error handler.
     */
    private fun FragmentCardTargetAchievementBinding.renderState(state: Resource<*>) {
        if (state is Resource.Loading) {
            progressBar.show()
            tabLayout.makeInvisible()
        }else{
            progressBar.hide()
            tabLayout.show()
        }
        if (state is Resource.ErrorState) {
            this@CardTeltaFenFragment.handleFragmentErrorState(state)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = PeriodPagerAdapter()
        viewPager.adapter = adapter
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = adapter.getTitle(position)
        }.attach()

        vm.uiState.observe(viewLifecycleOwner) { renderState(it) }

        // selectCycle ignores a null result from the period bottom sheet.
        getSavedStateLiveData<Cycle>("nav_select_period")?.observe(viewLifecycleOwner) {
            selectCycle(it)
        }

        vm.cycles.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            // The button appears only for two or more cycles. Its listener captures this
            // emission's list and is replaced on each new one.
            if (it.size > 1) {
                bSelectPeriod.show()
                bSelectPeriod.setOnClickListener { v -> openSelectPeriod(it, v) }
            } else {
                bSelectPeriod.hide()
            }
        }
        vm.selectedCycle.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            bSelectPeriod.text = getString(it.stringRes)
        }

        val onPageSelectedCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The page is stored per cycle, so switching back to a cycle can return to the
                // page last viewed there.
                val cycle = vm.selectedCycle.value ?: return
                val pageIndex = position
                vm.pageIndexByCycle[cycle] = pageIndex
            }
        }

        vm.periodsWithResponse.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val periods = it.first
            val activePeriodResponse = it.second
            adapter.updateItems(periods, activePeriodResponse?.periodKey())

            // With zero or one period there is nothing to switch between, so the tabs are hidden.
            if (periods.size <= 1) tabLayout.hide()
            else tabLayout.show()

            // The callback is detached while the saved page is restored, then attached again
            viewPager.unregisterOnPageChangeCallback(onPageSelectedCallback)
            val cycle = vm.selectedCycle.value ?: return@observe
            // A stored page wins over the active period. On a cycle's first showing nothing is
            // stored, so the active period's index is used; after the user swipes to page 3,
            // returning to that cycle restores 3.
            val page = vm.pageIndexByCycle[cycle] ?: adapter.currentPosition
            // Posting runs the jump on a later main-thread pass, after the diff updates have been
            // dispatched. Registering afterwards keeps this jump out of pageIndexByCycle.
            viewPager.post {
                viewPager.setCurrentItem(page, false)
                viewPager.registerOnPageChangeCallback(onPageSelectedCallback)
            }
        }
    }

    private fun selectCycle(cycle: Cycle?) {
        cycle ?: return
        // Setting the value re-runs the view model's switch maps, which request the periods and
        // active period for this cycle.
        vm.selectedCycle.value = cycle
    }

    private fun openSelectPeriod(cycles: List<Cycle>, view: View) {
        // The bottom sheet receives the full cycle list and the current selection. A cycle it
        // sends back under nav_select_period is applied through selectCycle.
        navigate(
            R.id.action_cardDetailFragment_to_selectPeriodGroupBottomSheet,
            args = SelectPeriodGroupBottomSheet.args(cycles, vm.selectedCycle.value)
        )
    }
}
