/*
 * Shows each balance as its formatted amount followed by its name, in a RecyclerView.
 */
package qo

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.NumberFormatter
import com.eldarel.wallet.datasource.model.BalanceModel

/** The catalog's balance strip: each of the card's balances as "amount name". */
class BalanceAdapter : RecyclerView.Adapter<BalanceAdapter.Holder>() {
    private var items: List<BalanceModel> = emptyList()

    fun setItems(balances: List<BalanceModel>) {
        // Only swaps the list; nothing here tells the RecyclerView to redraw.
        items = balances
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val balance = items[position]
        // A null name becomes empty, so the row then shows the amount and a trailing space.
        holder.view.text = "${NumberFormatter.formatAmount(balance.amount)} ${balance.name.orEmpty()}"
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)
}
