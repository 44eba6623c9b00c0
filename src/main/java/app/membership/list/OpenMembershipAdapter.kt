/*
 * Shows a paged list of nearby open memberships and category banners in one shared row layout. A
 * membership row shows its program name and distance and reports a tap to the listener. A banner
 * row shows only its title string and takes no taps. Because rows are recycled between both kinds,
 * each branch sets all three parts of the row.
 */
package app.membership.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemOpenMembershipBinding
import app.membership.banner.MembershipBanner
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership

/** The nearby open memberships, page by page, each with its distance; a tap on a membership opens it. */
class OpenMembershipAdapter(private val membershipClickListener: (OpenMembership) -> Unit) :
    PagedListAdapter<OpenMembershipAdapter.Item, OpenMembershipAdapter.ViewHolder>(DIFF) {

    sealed class Item {
        data class Membership(val membership: OpenMembership) : Item()
        data class Banner(val banner: MembershipBanner) : Item()
    }

    class ViewHolder(val binding: RowItemOpenMembershipBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowItemOpenMembershipBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        /**
         * getItem returns null for a placeholder that has not loaded yet.
         */
        when (val item = getItem(position)) {
            is Item.Membership -> {
                val membership = item.membership
                binding.tvProgramName.text = membership.programName
                binding.tvDistance.text = membership.distance?.let {
                    // The distance is divided by 1000 before it fills the km string. A null
                    // distance gives an empty field, so a recycled row keeps no old value.
                    binding.root.context.getString(R.string.open_membership_distance_km, it / 1000)
                }.orEmpty()
                binding.root.setOnClickListener { membershipClickListener(membership) }
            }
            is Item.Banner -> {
                binding.tvProgramName.setText(item.banner.title)
                binding.tvDistance.text = ""
                // The listener is removed so that a row reused from a membership cannot still open
                // that membership.
                binding.root.setOnClickListener(null)
            }
            // A placeholder row is left showing whatever it was last bound to.
            null -> Unit
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Item>() {
            // Two memberships are the same row when their ids match, even if other fields changed.
            // In that case areContentsTheSame is false and the row is rebound in place. Banners
            // match only when they are equal.
            override fun areItemsTheSame(oldItem: Item, newItem: Item) =
                oldItem == newItem || (oldItem is Item.Membership && newItem is Item.Membership && oldItem.membership.id == newItem.membership.id)

            override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
        }
    }
}
