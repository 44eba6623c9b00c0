/*
 * Binds one voucher-group row from the group's first item: its title, an image loaded with a 6 dp
 * transform, grayscale when the item is unavailable, and a quantity badge. Tapping the row passes
 * every item of the group to onClick.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCardVoucherBinding
import app.common.ui.dpToPx
import app.common.ui.loadUrlTransformed
import app.common.ui.setGrayscale
import app.model.VoucherItem
import app.voucher2.CardVoucherList

/** One voucher group of the card's voucher list; a tap hands the group's items to [onClick]. */
class VoucherViewHolder(parent: ViewGroup, private val onClick: (List<VoucherItem>) -> Unit) : RecyclerView.ViewHolder(
    ItemCardVoucherBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
) {
    private val binding = ItemCardVoucherBinding.bind(itemView)

    fun bind(group: Pair<CardVoucherList, List<VoucherItem>>) {
        // first() throws on an empty list, so each group must carry at least one item.
        val first = group.second.first()
        binding.tvTitle.text = first.title
        binding.ivItem.loadUrlTransformed(first.imageUrl, 6.dpToPx())
        binding.ivItem.setGrayscale(first.isUnavailable)
        binding.tvQuantity.text = "x${first.quantity()}"
        // The badge shows only for quantities above one: a quantity of 3 shows "x3", and a
        // quantity of 1 hides the badge.
        binding.tvQuantity.isVisible = first.quantity() > 1
        itemView.setOnClickListener { onClick(group.second) }
    }
}
