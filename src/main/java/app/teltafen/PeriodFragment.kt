/*
 * Shows one period's missions in a plain list. The period comes from the arguments set by
 * newInstance. It is passed to the shared CardTargetViewModel, and the resulting Resource is
 * observed. A Loading state shows the spinner, and a successful, empty list shows the empty text.
 * A tap on a mission opens its detail through the nav graph.
 */
package app.teltafen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentPeriodBinding
import app.binding.ItemTargetMissionBinding
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.show
import app.period.Period
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.home.detail.teltaFen.TeltaFenDetailFragment
import viewbinding.viewBinding

/**
 * One period's page of the missions section: the period's missions with what has been achieved of
 * their targets.
 */
class PeriodFragment : Fragment(R.layout.fragment_period) {

    /** The section's view model, held by the card detail screen above the section. */
    private val vm by viewModels<CardTargetViewModel>({ requireParentFragment().requireParentFragment() })
    /**
     * The view model comes from the grandparent fragment, so every period page shares one view
     * model.
     */
    private val binding by viewBinding(FragmentPeriodBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created through newInstance; otherwise the argument is missing and
        // this throws.
        val period = requireArguments().getParcelable<Period>(ARG_PERIOD)!!
        // A mission opens its target detail.
        val adapter = MissionAdapter {
            findNavController().navigate(R.id.action_cardTransactionFragment_to_missionDetailFragment, TeltaFenDetailFragment.newArguments(it))
        }
        binding.rvMissions.layoutManager = LinearLayoutManager(context)
        binding.rvMissions.adapter = adapter
        // getMissions is called again each time the view is created. Observing with
        // viewLifecycleOwner stops updates once the view is destroyed.
        vm.getMissions(period).observe(viewLifecycleOwner) {
            // Any state other than Loading hides the spinner. An error leaves the list and the
            // empty text as they were.
            if (it is Resource.Loading) binding.progressBar.show() else binding.progressBar.hide()
            if (it is Resource.ResourceSuccess) {
                adapter.missions = it.data.data
                // Only a successful result decides the empty text.
                if (it.data.data.isEmpty()) binding.tvEmpty.show() else binding.tvEmpty.hide()
            }
        }
    }

    /**
     * A simple, non-paged adapter that holds one period's full mission list.
     */
    private class MissionAdapter(private val onClick: (MissionListResponse.Data) -> Unit) : RecyclerView.Adapter<MissionAdapter.ViewHolder>() {
        var missions: List<MissionListResponse.Data> = emptyList()
            set(value) {
                field = value
                // Every row is rebound on each assignment, with no diffing.
                notifyDataSetChanged()
            }

        override fun getItemCount() = missions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemTargetMissionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Unlike the paged MissionAdapter, these rows never show a cycle line.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
            val mission = missions[position]
            tvTitle.text = mission.title
            root.setOnClickListener { onClick(mission) }
            pbProgress.progress = mission.progress.toInt()
            tvProgress.text = root.context.getString(
                R.string.label_mission_progress,
                NumberFormatter.formatAmount(mission.achieved),
                NumberFormatter.formatAmount(mission.target),
                mission.unit.orEmpty()
            )
        }

        class ViewHolder(val binding: ItemTargetMissionBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        private const val ARG_PERIOD = "period"

        /**
         * Period is Parcelable, so bundleOf can store it.
         */
        fun newInstance(period: Period) = PeriodFragment().apply { arguments = bundleOf(ARG_PERIOD to period) }
    }
}
