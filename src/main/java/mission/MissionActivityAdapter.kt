/*
 * Shows paged mission activity rows and flags a row as new when no cached mission entity has its
 * id. submitActivities stores the cached list, then hands the page to the paging adapter. Its diff
 * callback matches rows by id and compares their contents by equality to decide which rows to
 * rebind. Every bind reads the stored list and passes the row click to the supplied callback.
 */
package mission

import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity

class MissionActivityAdapter(private val onClick: (MissionActivityListResponse.Data) -> Unit) :
    PagedListAdapter<MissionActivityListResponse.Data, MissionActivityViewHolder>(
        object : DiffUtil.ItemCallback<MissionActivityListResponse.Data>() {
            override fun areItemsTheSame(
                oldItem: MissionActivityListResponse.Data,
                newItem: MissionActivityListResponse.Data,
            ): Boolean {
                // Identity is the id alone, so an edited row with the same id is updated in place.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: MissionActivityListResponse.Data,
                newItem: MissionActivityListResponse.Data,
            ): Boolean {
                return oldItem == newItem
            }
        }
    ) {
    private var activities: List<CachedMissionEntity>? = null

    override fun onBindViewHolder(holder: MissionActivityViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, and such a row is left
        // unbound.
        getItem(position)?.let { missionActivity ->
            // New when cached activities are known and none of them has this id
            val isNew = activities?.all { it.missionId != missionActivity.id } == true
            holder.bind(missionActivity, isNew, onClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionActivityViewHolder {
        return MissionActivityViewHolder(parent)
    }

    fun submitActivities(
        paged: PagedList<MissionActivityListResponse.Data>,
        activities: List<CachedMissionEntity>?
    ) {
        // Assigned before submitList(paged) so binds after it read these activities; a null list marks no
        // row as new.
        this.activities = activities
        submitList(paged)
    }
}
