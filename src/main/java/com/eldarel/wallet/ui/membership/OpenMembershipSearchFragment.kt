/*
 * Shows open-membership search results from a view model shared with the hosting
 * OpenMembershipActivity. Each search state is rendered by toggling a start-search group, the
 * results list and an empty-state group. A store click and a membership click both hide the
 * keyboard and open the same detail destination. They differ only in the boolean passed to
 * OpenMembershipDetailFragment.createArguments: false for a store, true for a membership.
 * Navigation uses the parent home fragment's controller.
 */
package com.eldarel.wallet.ui.membership

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import app.binding.FragmentOpenmembershipSearchBinding
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.membership.detail.OpenMembershipDetailFragment
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.makeInvisible
import app.common.ui.show
import membershipsearch.OpenMembershipSearchViewModel
import membershipsearch.SearchResultAdapter
import viewbinding.viewBinding

class OpenMembershipSearchFragment : BaseFragment(R.layout.fragment_openmembership_search) {

    /**
     * Scoped to the activity, so the search state outlives this fragment's view. Another fragment
     * scoped the same way sees the same state. The cast throws if the host is not an
     * OpenMembershipActivity.
     */
    val viewModel: OpenMembershipSearchViewModel by viewModels({ requireActivity() as OpenMembershipActivity })
    /**
     * Navigates through the parent OpenMembershipHomeFragment's controller rather than this
     * fragment's own. Being lazy, the parent is cast on the first click, which throws if it is
     * another type.
     */
    val navController: NavController by lazy { (parentFragment as OpenMembershipHomeFragment).findNavController() }
    private val binding by viewBinding(FragmentOpenmembershipSearchBinding::bind)

    private fun renderState(
        binding: FragmentOpenmembershipSearchBinding,
        adapter: SearchResultAdapter,
        state: OpenMembershipSearchViewModel.State?
    ) {
        // A null state returns early and leaves whatever visibility the last non-null state set.
        when (state) {
            null -> return
            is OpenMembershipSearchViewModel.State.Empty -> {
                binding.groupStartSearch.hide()
                binding.recyclerView.makeInvisible()
                binding.groupEmptyState.show()
            }
            is OpenMembershipSearchViewModel.State.Loading -> {
                // While loading, the start-search group stays visible and the list stays hidden,
                // so old results are not shown during a search.
                binding.groupStartSearch.show()
                binding.recyclerView.makeInvisible()
                binding.groupEmptyState.hide()
            }
            is OpenMembershipSearchViewModel.State.Success -> {
                binding.groupStartSearch.hide()
                binding.recyclerView.show()
                binding.groupEmptyState.hide()
                // Items reach the adapter only on Success. Other states keep the previous items in
                // the adapter but hide the list.
                adapter.setItems(state.items)
            }
            else -> {
                binding.groupStartSearch.hide()
                binding.recyclerView.makeInvisible()
                binding.groupEmptyState.hide()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding

        // Both listeners use the same action; the second argument of the membership listener is
        // ignored.
        val adapter = SearchResultAdapter(
            storeClickListener = { item ->
                hideKeyboardFor()
                navController.navigateIfNotCurrent(
                    resId = R.id.action_oldOpenMembershipFragment_to_detailOpenMembershipFragment,
                    args = OpenMembershipDetailFragment.createArguments(item, false)
                )
            },
            openMembershipClickListener = { item, _ ->
                hideKeyboardFor()
                navController.navigateIfNotCurrent(
                    resId = R.id.action_oldOpenMembershipFragment_to_detailOpenMembershipFragment,
                    args = OpenMembershipDetailFragment.createArguments(item, true)
                )
            }
        )
        // Runs on each view creation, so every new RecyclerView gets exactly one divider.
        binding.recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        binding.recyclerView.adapter = adapter
        // Bound to the view lifecycle, so the observer is dropped with the view. On re-creation
        // LiveData redelivers the latest state and the screen is restored.
        viewModel.searchState.observe(viewLifecycleOwner) {
            renderState(binding, adapter, it)
        }
    }
}
