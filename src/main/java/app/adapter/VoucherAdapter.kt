/*
 * Lists a card's voucher groups, each a CardVoucherList paired with its items. The caller's
 * createHolder builds each row's holder inside the parent, and binding passes the whole pair to
 * that holder.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.model.VoucherItem
import app.voucher2.CardVoucherList

/** The card's voucher groups; [createHolder] makes a group's holder for the list's parent. */
class VoucherAdapter(private val createHolder: ViewGroup.() -> VoucherViewHolder) :
    ListAdapter<Pair<CardVoucherList, List<VoucherItem>>, VoucherViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parent.createHolder()

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) = holder.bind(getItem(position))

    private object Diff : DiffUtil.ItemCallback<Pair<CardVoucherList, List<VoucherItem>>>() {
        // Rows are matched by the group alone, so a group whose items change is rebound instead of
        // being removed and reinserted.
        override fun areItemsTheSame(a: Pair<CardVoucherList, List<VoucherItem>>, b: Pair<CardVoucherList, List<VoucherItem>>) =
            a.first == b.first

        override fun areContentsTheSame(a: Pair<CardVoucherList, List<VoucherItem>>, b: Pair<CardVoucherList, List<VoucherItem>>) =
            a == b
    }
}
