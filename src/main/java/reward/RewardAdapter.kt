/*
 * Binds each redeemable item to a catalog row with its title and a price label, and passes the
 * tapped item to onClick. The label depends on the card as well as the item, so setItems stores
 * the list and the card together, and formatLabel reads both for every row.
 */
package reward

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemCatalogBinding
import app.common.ui.NumberFormatter
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item

/** A card's redeemable items in its redeem section: name and price; a tap opens the item. */
class RewardAdapter(private val onClick: (Item) -> Unit) : RecyclerView.Adapter<RewardAdapter.Holder>() {
    private var items: List<Item> = emptyList()
    private var member: CardDetail? = null

    /**
     * Redraws every row, because a new card can change the price label of rows whose item did not
     * change.
     */
    fun setItems(items: List<Item>, member: CardDetail?) {
        this.items = items
        this.member = member
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowItemCatalogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvItemName.text = item.title
        holder.binding.tvPrice.text = formatLabel(holder.itemView.context, item, member)
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class Holder(val binding: RowItemCatalogBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A null card, or one whose conditions are null, makes isStamps not true, so the points label
     * is used; the item's formatted price fills either string.
     */
    companion object {
        /** The item's price in the card's points (a stamp card's in stamps). */
        fun formatLabel(context: Context, item: Item, member: CardDetail?): String =
            context.getString(
                if (member?.conditions?.isStamps == true) R.string.label_item_stamps else R.string.label_item_points,
                NumberFormatter.formatAmount(item.price)
            )
    }
}
