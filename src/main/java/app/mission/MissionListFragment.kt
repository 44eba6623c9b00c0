package app.mission

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.binding.EmptyStateBinding
import app.binding.FragmentRecyclerViewBinding
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.missionactivity.MissionActivitiesViewModel
import app.paging.Listing
import app.viewbinding.viewBinding
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import mission.MissionActivityAdapter

internal class MissionListFragment : BaseFragment(R.layout.fragment_recycler_view) {

    /**
     * Scoped to the activity so the detail screen reads the same view model and sees the mission
     * selected here.
     */
    val viewModel: MissionActivitiesViewModel by viewModels({ requireActivity() })
    private val binding by viewBinding(FragmentRecyclerViewBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)

            val emptyStateView = EmptyStateBinding.inflate(layoutInflater).root
            // The event goes out before navigating, so the detail screen finds the chosen mission
            // already set.
            val adapter = MissionActivityAdapter(onClick = {
                viewModel.sendEvent(MissionActivitiesViewModel.Event.OpenMission(it.missionId))
                navigate(R.id.action_missionListFragment_to_missionDetailFragment)
            })

            emptyStateLayout.addView(emptyStateView)
            recyclerView.adapter = adapter

            // Runs for every listing the view model emits, and points swipe-to-refresh at the
            // newest listing.
            fun observeListing(listing: Listing<MissionActivityListResponse.Data>) {
                swipeRefresh.setOnRefreshListener {
                    listing.refresh.invoke()
                }

                listing.state.observe(viewLifecycleOwner) {
                    it ?: return@observe

                    // The spinner shows only while loading, so success or error stops it.
                    swipeRefresh.isRefreshing = it is Resource.Loading

                    // Empty-state visibility changes only on success, so an error keeps the
                    // previous layout.
                    if (it is Resource.Success) {
                        if (it.data.activities.isEmpty()) {
                            emptyStateLayout.show()
                        }
                        else {
                            emptyStateLayout.hide()
                        }
                    }

                    handleFragmentGenericState(this@MissionListFragment, it)
                }

                listing.pagingData.observe(viewLifecycleOwner) {
                    it ?: return@observe
                    adapter.submitPagingData(it)
                }
            }

            viewModel.missionListing.observe(viewLifecycleOwner) {
                // Only the second element of the pair is used.
                observeListing(it.second)
            }
        }
    }

}
