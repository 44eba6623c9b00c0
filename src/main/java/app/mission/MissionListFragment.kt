/*
 * Shows a swipe-refreshable list of mission activities taken from a paged listing on the
 * activity-scoped view model. onViewCreated builds the adapter and then observes listing(). Each
 * pair that listing() emits goes through bindListing, which wires pull-to-refresh, sends the
 * refresh state to updateLoadState, and hands each page to the adapter together with the pair's
 * second list. Tapping an item sends an open-mission event to the shared view model before
 * navigating to the detail screen. Subclasses can override listing() to show a different listing.
 */
package app.mission

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.binding.FragmentRecyclerViewBinding
import app.binding.MissionActivityItemBinding
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.missionactivity.MissionActivitiesViewModel
import app.paging.PagingFetcher
import viewbinding.viewBinding
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.wallet.api.Resource
import mission.MissionActivityAdapter

open class MissionListFragment : BaseFragment(R.layout.fragment_recycler_view) {

    /**
     * activityViewModels scopes the view model to the hosting activity, so the open-mission event
     * sent on tap is held by a view model that outlives this fragment.
     */
    val viewModel: MissionActivitiesViewModel by activityViewModels()

    private val binding: FragmentRecyclerViewBinding by viewBinding {
        FragmentRecyclerViewBinding.bind(it)
    }

    /**
     * Receiver pair: first drives refresh and the first page's state, second is handed with each
     * page to the adapter. Observers use viewLifecycleOwner so they stop when the view is destroyed.
     */
    private val bindListing: Pair<PagingFetcher<MissionActivityListResponse.Data, MissionActivityListResponse>, List<CachedMissionEntity>?>.(
        FragmentRecyclerViewBinding,
        MissionListFragment,
        MissionActivityAdapter
    ) -> Unit = { binding, thisFragment, adapter ->
        first.let { pagingFetcher ->
            binding.swipeRefresh.setOnRefreshListener { pagingFetcher.refresh() }

            pagingFetcher.refreshState.observe(thisFragment.viewLifecycleOwner) { state ->
                thisFragment.updateLoadState(
                    binding = binding,
                    state = state
                )
            }
            pagingFetcher.pagedList.observe(thisFragment.viewLifecycleOwner) { items ->
                items?.let {
                    // second is passed as-is and may be null, while a null page is skipped by the
                    // let above.
                    adapter.submitActivities(items, second)
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)
        // The item layout is inflated once for each created view and placed in emptyStateLayout,
        // which updateLoadState shows or hides.
        val item = MissionActivityItemBinding.inflate(layoutInflater)
        binding.emptyStateLayout.addView(item.root)
        val adapter = MissionActivityAdapter {
            viewModel.sendEvent(MissionActivitiesViewModel.MissionEvent.openMission(it.id))
            navigate(R.id.action_missionListFragment_to_missionDetailFragment)
        }

        binding.recyclerView.adapter = adapter

        // Every new pair emitted by listing() is bound again, so the refresh listener is replaced
        // by the one for the newest fetcher.
        listing().observe(viewLifecycleOwner) {
            it?.let { listing ->
                listing.bindListing(binding, this, adapter)
            }
        }

    }

    /** The listing this page shows: the card's running missions, with the ones it has opened. */
    open fun listing() = viewModel.activeMission

    private fun updateLoadState(
        binding: FragmentRecyclerViewBinding,
        state: Resource<MissionActivityListResponse>?
    ) {
        state?.let {
            // The spinner stays on only while the state is Loading, and both success and error
            // turn it off.
            binding.swipeRefresh.isRefreshing = state is Resource.Loading

            // The empty state changes only on success. For example, 0 items shows it and 3 items
            // hide it, while Loading and error states leave it as it was.
            if (state is Resource.ResourceSuccess){
                if (state.data.data.isEmpty()){
                   binding.emptyStateLayout.show()
                }else{
                    binding.emptyStateLayout.hide()
                }
            }


            // Generic handling runs for every non-null state, after the refresh and empty-state
            // updates.
            handleFragmentGenericState(state)
        }
    }
}
