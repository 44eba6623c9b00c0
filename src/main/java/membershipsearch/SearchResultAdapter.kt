package membershipsearch

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemMembershipSearchBinding
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership

/**
 * The memberships that match the search: a tap on the row opens the membership, its Get card
 * button (shown while the user has no card of it) opens the membership on its form.
 */
class SearchResultAdapter(
    private val storeClickListener: (OpenMembership) -> Unit,
    private val openMembershipClickListener: (OpenMembership, Int) -> Unit
) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {

    private var items: List<OpenMembership> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(value: List<OpenMembership>) {
        items = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowItemMembershipSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvProgramName.text = item.programName
        holder.binding.tvMerchantName.text = item.categoryName
        holder.itemView.setOnClickListener { storeClickListener(item) }
        if (item.registered == true) holder.binding.btnJoin.hide() else holder.binding.btnJoin.show()
        holder.binding.btnJoin.setOnClickListener { openMembershipClickListener(item, position) }
    }

    class ViewHolder(val binding: RowItemMembershipSearchBinding) : RecyclerView.ViewHolder(binding.root)
}
