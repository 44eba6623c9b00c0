/*
 * Lists balances as radio rows for choosing a payment method with the RecyclerView selection
 * library. The key provider maps positions to BalanceModel keys through getBalance and
 * indexOfBalance. The item lookup asks the view holder under a touch for its details.
 * onBindViewHolder then checks each row's key against selectionTracker to set its radio.
 */
package redeem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.binding.RadioItemBinding
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.BalanceModel

class PaymentMethodCashierAdapter : RecyclerView.Adapter<PaymentMethodCashierAdapter.PaymentMethodCashierViewHolder>() {

    var selectionTracker: SelectionTracker<BalanceModel>? = null
    var balances: List<BalanceModel> = listOf()
        set(value) {
            field = value
            // notifyDataSetChanged rebinds every row, so each radio state is read again from the
            // tracker.
            notifyDataSetChanged()
        }

    fun getBalance(position: Int): BalanceModel {
        return balances[position]
    }

    fun indexOfBalance(balanceModel: BalanceModel): Int {
        // Returns -1 when the model is absent, and because the search uses equals, the first match
        // wins when two balances are equal.
        return balances.indexOf(balanceModel)
    }

    override fun getItemCount(): Int {
        return balances.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodCashierViewHolder {
        return PaymentMethodCashierViewHolder(parent)
    }

    override fun onBindViewHolder(holder: PaymentMethodCashierViewHolder, position: Int) {
        val balanceModel = balances[position]
        // Until selectionTracker is set, rows are not bound at all and keep their inflated or
        // recycled content.
        selectionTracker?.let {
            holder.bindItem(it.isSelected(balanceModel), balanceModel)
        }
    }

    inner class PaymentMethodCashierViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item_balance_redeem_cashier, parent, false)
    ) {
        private val binding = RadioItemBinding.bind(itemView)

        fun getItemDetails(): PaymentMethodDetail? {
            // Position and key both come from the same adapterPosition, so the selection library
            // gets a matching pair. While the position is pending there is none, so the touch is
            // ignored.
            return adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { PaymentMethodDetail(it, getBalance(it)) }
        }

        fun bindItem(selected: Boolean, balanceModel: BalanceModel) {
            binding.typeText.text = balanceModel.typeLabel
            binding.valueText.text = balanceModel.valueLabel
            binding.statusRadio.isChecked = selected
        }
    }
}
