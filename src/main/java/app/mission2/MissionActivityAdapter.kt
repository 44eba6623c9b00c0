/*
 * Shows mission challenges in a RecyclerView; each row is a MissionChallengeViewHolder given this
 * adapter's click callback and bound to the challenge at its position.
 */
package app.mission2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.common.model.network.response.MissionActivityDetailResponse

class MissionActivityAdapter(
    private val onClick: (MissionActivityDetailResponse.Challenges) -> Unit
) :
    RecyclerView.Adapter<MissionChallengeViewHolder>() {

    var challenges: List<MissionActivityDetailResponse.Challenges> = listOf()
        set(value) {
            field = value
            // Any assignment redraws all rows, since no diff between the old and new lists is
            // computed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = MissionChallengeViewHolder(parent, this.onClick)

    override fun onBindViewHolder(holder: MissionChallengeViewHolder, position: Int) {
        holder.bind(challenges[position])
    }

    override fun getItemCount(): Int = challenges.size
}
