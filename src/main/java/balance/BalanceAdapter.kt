/*
 * Shows a list of BalanceModel items as BalanceListener views, each filled from one balance and
 * given the shared onAction callback. The fragment replaces the whole list through setBalances and
 * sets isRedeemable, which each row reads when it is bound.
 */
package balance

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.datasource.model.BalanceModel
import app.common.ui.dpToPx
import app.ui.widget.BalanceListener

class BalanceAdapter(
    val onAction: BalanceListener.Callback
) : RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder>() {

    private var balances: List<BalanceModel> = emptyList()
    /**
     * Read in bind, so a change reaches only rows bound afterwards; defaults to true.
     */
    var isRedeemable: Boolean = true

    /**
     * Replaces the list outright and redraws every row; no diffing is done.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setBalances(value: List<BalanceModel>) {
        balances = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = balances.size

    inner class BalanceViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateViewHolder builds every row as a BalanceListener.
         */
        fun bind(balance: BalanceModel) {
            (view as BalanceListener).apply {
                setStamps(balance.amount)
                setExpiry(balance)
                setTextName(balance.name)
                setOnAction(this@BalanceAdapter.onAction)
                setRedeemAble(this@BalanceAdapter.isRedeemable)
            }
        }
    }

    override fun onBindViewHolder(holder: BalanceViewHolder, position: Int) {
        holder.bind(balances[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BalanceViewHolder(BalanceListener(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 4.dpToPx()
            }
        })
}
