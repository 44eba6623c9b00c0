/*
 * Holds the balances as a plain list that submitBalances replaces as a whole. Each bind fills a
 * row from one BalanceModel and wires both taps to the lambdas given to the constructor.
 */
package balance

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBalanceBinding
import app.common.ui.DateUtils
import app.common.ui.NumberFormatter
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.BalanceModel

/**
 * A card's point and wallet balances: name, amount and the next expiry; a tap on a row opens its
 * detail, the redeem button redeems.
 */
class BalanceListAdapter(
    private val onRedeem: () -> Unit,
    private val onClick: (BalanceModel) -> Unit
) : RecyclerView.Adapter<BalanceListAdapter.ViewHolder>() {

    private var balances: List<BalanceModel> = emptyList()

    /**
     * There is no diffing, so any new list redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitBalances(value: List<BalanceModel>) {
        balances = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = balances.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBalanceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(balances[position])

    inner class ViewHolder(private val binding: ItemBalanceBinding) : RecyclerView.ViewHolder(binding.root) {
        // bind sets every field and both listeners, so a recycled row never keeps the previous
        // balance's text or tap target.
        fun bind(balance: BalanceModel) = with(binding) {
            tvName.text = balance.name
            tvAmount.text = NumberFormatter.formatAmount(balance.amount)
            val expiring = balance.nextExpiring
            tvExpiry.text = expiring?.let {
                root.context.getString(
                    R.string.label_balance_expiry,
                    NumberFormatter.formatAmount(it.amount),
                    DateUtils.formatDate(it.expiredAt)
                )
            } ?: root.context.getString(R.string.label_no_expiry)
            // onRedeem takes no argument, so the callback is not told which row's button was
            // tapped.
            bRedeem.setOnClickListener { onRedeem() }
            root.setOnClickListener { onClick(balance) }
        }
    }
}
