/*
 * Shows a list of bank accounts, one row per account with its name, number and holder. Rows are
 * built from RowBankAccountBinding. Lists given to the adapter are compared against the current
 * one on a background thread through Diff before the changed rows are rebound.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowBankAccountBinding
import model.BankAccount

/** The bank accounts the user's buy-backs were paid to: bank, number and holder. */
class BankAdapter : ListAdapter<BankAccount, BankAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowBankAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = getItem(position)
        holder.binding.tvBankName.text = account.name
        holder.binding.tvAccountNumber.text = account.number
        holder.binding.tvAccountHolder.text = account.holder
    }

    class Holder(val binding: RowBankAccountBinding) : RecyclerView.ViewHolder(binding.root)

    private object Diff : DiffUtil.ItemCallback<BankAccount>() {
        /**
         * Two entries are the same row when both name and number match, so a changed holder
         * rebinds that row in place rather than replacing it.
         */
        override fun areItemsTheSame(oldItem: BankAccount, newItem: BankAccount) = oldItem.name == newItem.name && oldItem.number == newItem.number
        override fun areContentsTheSame(oldItem: BankAccount, newItem: BankAccount) = oldItem == newItem
    }
}
