/*
 * Binds targets from a paged list to mission rows. Each row shows the title, a progress bar, and
 * an "achieved of target unit" label built with formatted amounts. The cycle line is shown only
 * when showCycle is set and the mission has a cycle. A tap passes the mission to onClick.
 */
package app.teltafen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTargetMissionBinding
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.suntory.R

/** Targets page by page, each with what was achieved of it; showCycle adds its cycle and period. */
class MissionAdapter(
    private val showCycle: Boolean = false,
    private val onClick: (MissionListResponse.Data) -> Unit,
) : PagedListAdapter<MissionListResponse.Data, MissionAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemTargetMissionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        // A placeholder that has not loaded yet leaves the row as it was.
        val mission = getItem(position) ?: return
        tvTitle.text = mission.title
        // toInt() drops any fraction, so 42.9 would show as 42.
        pbProgress.progress = mission.progress.toInt()
        tvProgress.text = root.context.getString(
            R.string.label_mission_progress,
            NumberFormatter.formatAmount(mission.achieved),
            NumberFormatter.formatAmount(mission.target),
            mission.unit.orEmpty()
        )
        // The cycle is copied into a local so that the null check covers its use below.
        val cycle = mission.cycle
        if (showCycle && cycle != null) {
            tvCycle.show()
            tvCycle.text = root.context.getString(R.string.label_mission_cycle, root.context.getString(cycle.stringRes), mission.period.orEmpty())
        } else tvCycle.hide()
        root.setOnClickListener { onClick(mission) }
    }

    class ViewHolder(val binding: ItemTargetMissionBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<MissionListResponse.Data>() {
            // Missions with the same id keep their row. A change in any other field only rebinds
            // that row.
            override fun areItemsTheSame(old: MissionListResponse.Data, new: MissionListResponse.Data) = old.id == new.id
            override fun areContentsTheSame(old: MissionListResponse.Data, new: MissionListResponse.Data) = old == new
        }
    }
}
