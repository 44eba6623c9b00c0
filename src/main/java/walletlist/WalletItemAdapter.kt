/*
 * Shows paged list items in two row kinds and turns every tap or menu choice into one ItemClick
 * passed to onClick. The row kind is chosen per position, and each holder sends its OPEN or
 * SHOW_OPTION action to onAction with the detail click bound when the holder was created. The
 * option menu reuses the card item menu with its hide and show-QR entries taken out. DIFF tells
 * the pager whether a row is the same item and whether it needs a rebind.
 */
package walletlist

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.common.recycler.ItemViewHolder
import app.common.recycler.VoucherViewHolder
import app.location.ListItem
import app.wallet.cards.CardViewHolder
import com.eldarel.suntory.R

/**
 * Rows of hidden cards and e-vouchers: a tap opens the item, its menu unhides or removes it.
 */
class WalletItemAdapter(
    private val onClick: (ListItem, ItemClick) -> Unit,
    private val selectable: Boolean = true,
) : PagedListAdapter<ListItem, ItemViewHolder>(DIFF) {

    enum class ItemClick {
        DETAIL_CARD,
        DETAIL_EVOUCHER,
        STACKED_EVOUCHER,
        UNHIDE,
        REMOVE,
    }

    /**
     * While paging, getItem may return null for a placeholder; null is not a VoucherItem, so such
     * a position takes the card row type.
     */
    override fun getItemViewType(position: Int) = if (getItem(position) is ListItem.VoucherItem) VOUCHER else CARD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        if (viewType == VOUCHER) {
            VoucherViewHolder(parent, selectable) { view, item, action -> onAction(view, item, action, ItemClick.DETAIL_EVOUCHER) }
        } else {
            CardViewHolder(parent, selectable) { view, item, action -> onAction(view, item, action, ItemClick.DETAIL_CARD) }
        }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindItem(getItem(position), false)
    }

    /**
     * The holder supplies open, so a voucher row always opens with DETAIL_EVOUCHER and a card row
     * with DETAIL_CARD.
     */
    private fun onAction(view: View, item: ListItem, action: ItemViewHolder.ItemAction, open: ItemClick) {
        when (action) {
            ItemViewHolder.ItemAction.OPEN -> onClick(item, open)
            ItemViewHolder.ItemAction.SHOW_OPTION -> PopupMenu(view.context, view).apply {
                inflate(R.menu.menu_card_item)
                menu.removeItem(R.id.menu_hide)
                menu.removeItem(R.id.menu_show_qr)
                setOnMenuItemClickListener {
                    // Every choice other than unhide reports REMOVE; returning true marks the menu
                    // click as handled.
                    onClick(item, if (it.itemId == R.id.menu_unhide) ItemClick.UNHIDE else ItemClick.REMOVE)
                    true
                }
                show()
            }
        }
    }

    companion object {
        private const val CARD = 0
        private const val VOUCHER = 1

        val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            // Matching ids mean the row stayed the same item; equality of the whole item then
            // decides whether it must be bound again.
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
        }
    }
}
