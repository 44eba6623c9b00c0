/*
 * Shows nearby memberships with a search box above them. It swaps the nearby list for the search
 * results whenever the query is not blank. The activity-scoped search view model receives the
 * query, and also the program ids when the activity was started with them. Nearby results arrive
 * as list states: a ready state's paged list fills the adapter, while unavailable or failed states
 * show a message in the empty label.
 */
package com.eldarel.wallet.ui.membership

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.binding.FragmentOpenMembershipHomeBinding
import app.location.OpenMembershipRepo.ListState
import app.membership.list.OpenMembershipAdapter
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.membership.detail.OpenMembershipDetailFragment
import app.common.ui.bindSearchText
import app.common.ui.hide
import app.common.ui.show
import membershipsearch.OpenMembershipSearchViewModel
import viewbinding.viewBinding

/**
 * OpenMembershipActivity's first screen: the open memberships near the device, nearest first; a
 * search query shows the matching memberships (OpenMembershipSearchFragment) in their place.
 */
class OpenMembershipHomeFragment : BaseFragment(R.layout.fragment_open_membership_home) {

    /**
     * Scoped to the activity, so the query and program ids set here live in the instance that
     * every fragment of that activity gets this way.
     */
    val viewModel: OpenMembershipSearchViewModel by viewModels({ requireActivity() })
    private val binding by viewBinding(FragmentOpenMembershipHomeBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A nearby membership opens its detail, as a search result's row does.
        val adapter = OpenMembershipAdapter { item ->
            findNavController().navigateIfNotCurrent(
                resId = R.id.action_oldOpenMembershipFragment_to_detailOpenMembershipFragment,
                args = OpenMembershipDetailFragment.createArguments(item, false)
            )
        }
        binding.rvNearby.adapter = adapter
        binding.etSearch.bindSearchText { text ->
            val searching = !text.isNullOrBlank()
            // A null or blank query shows the nearby list and hides the results. Typing "a" swaps
            // them, and clearing the field swaps them back.
            if (searching) binding.searchResults.show() else binding.searchResults.hide()
            if (searching) binding.rvNearby.hide() else binding.rvNearby.show()
            // A null text is sent to the model as an empty string.
            viewModel.query.value = text?.toString().orEmpty()
        }
        // Opened for some programs, the screen lists their memberships in place of those nearby.
        requireActivity().intent.getIntArrayExtra(OpenMembershipActivity.PROGRAM_IDS)?.let { ids ->
            binding.etSearch.hide()
            binding.rvNearby.hide()
            binding.searchResults.show()
            viewModel.programIds.value = ids
        }
        viewModel.nearby.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ListState.Ready -> state.result.pagedList.observe(viewLifecycleOwner) { list ->
                    adapter.submitList(list)
                    // An empty list shows the none-nearby message, and any non-empty list hides
                    // the label.
                    if (list.isEmpty()) showMessage(R.string.open_membership_none_nearby) else binding.tvEmpty.hide()
                }
                is ListState.Unavailable -> showMessage(R.string.open_membership_location_needed)
                is ListState.Failed -> showMessage(R.string.open_membership_nearby_failed)
                else -> Unit
            }
        }
    }

    /**
     * Every message in the empty label goes through here, and the label stays shown until a
     * non-empty nearby list hides it.
     */
    private fun showMessage(text: Int) {
        binding.tvEmpty.setText(text)
        binding.tvEmpty.show()
    }
}
