/*
 * Shows the available balances in a dialog so the user can pick one, and stores the pick in a view
 * model scoped to the activity. Balances flow from the view model through BalanceListObserver into
 * the adapter's updateBalances, and each row is then drawn by the view holder's bind. A row whose
 * amount is below the minimum rate for its currency is greyed out and shows an error. It also gets
 * no click listener. Tapping an eligible row writes the selection and then navigates up, which
 * closes the dialog.
 */
package com.eldarel.catalog.ui.category.garuda

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R as CoreR
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.ExchangeRates
import com.eldarel.wallet.datasource.model.SimpleBalance
import app.binding.DialogSelectBalanceBinding
import app.binding.RowItemGarudaBalanceBinding
import app.common.ui.AmountFormatter
import app.common.ui.hide
import app.common.ui.show

internal class SelectBalanceDialog : DialogFragment() {

    // Shared with the hosting activity so the selection is visible to the caller.
    val viewModel: GarudaDetailViewModel by viewModels({ requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_select_balance, container, false)?.apply {
        // The binding is used only to reach the list; the inflated view itself is what the method
        // returns.
        val rvBalance = DialogSelectBalanceBinding.bind(this).rvBalance
        val layoutManager = LinearLayoutManager(context)
        rvBalance.layoutManager = layoutManager
        DividerItemDecoration(context, layoutManager.orientation).apply {
            // The non-null assertion throws if the divider drawable cannot be resolved.
            setDrawable(ContextCompat.getDrawable(context, CoreR.drawable.divider)!!)
            rvBalance.addItemDecoration(this)
        }
        // The selection is written before navigating up, so it is already in the shared view model
        // when the dialog closes.
        val adapter = BalanceAdapter(viewModel.variant) { selectedBalance ->
            viewModel.selectedBalance.value = selectedBalance
            findNavController().navigateUp()
        }
        rvBalance.adapter = adapter
        // The observer is tied to the view's lifecycle, so it stops receiving updates once the
        // dialog's view is destroyed.
        viewModel.balances.observe(viewLifecycleOwner, BalanceListObserver(adapter, this@SelectBalanceDialog))
    }

    internal class BalanceAdapter(
        val variant: Item.Variant,
        val onItemClick: (data: SimpleBalance) -> Unit
    ) : RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder>() {

        /**
         * onBindViewHolder compares this with each row using ==, so the equality of SimpleBalance
         * decides which row shows the check mark.
         */
        private var selectedBalance: SimpleBalance? = null
        private var balances: List<SimpleBalance> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceViewHolder =
            BalanceViewHolder(parent)

        override fun onBindViewHolder(holder: BalanceViewHolder, position: Int) {
            val balance = balances[position]
            holder.bind(balance, balance == selectedBalance)
        }

        override fun getItemCount(): Int = balances.size

        /**
         * Both the list and the selection are replaced, and every row is redrawn without diffing.
         */
        fun updateBalances(balances: List<SimpleBalance>, selectedBalance: SimpleBalance?) {
            this.balances = balances
            this.selectedBalance = selectedBalance
            notifyDataSetChanged()
        }

        /**
         * Declared inner so that bind can read the adapter's variant and onItemClick.
         */
        internal inner class BalanceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_garuda_balance, parent, false)
        ) {
            fun bind(data: SimpleBalance, isSelected: Boolean) = with(RowItemGarudaBalanceBinding.bind(itemView)) {
                val rate = ExchangeRates.rateFor(variant.rates(), data.currency)
                // The comparison is strict: with a rate value of 50, an amount of 49.99 gets the
                // error row and 50 stays clickable.
                if (data.amount < rate.value) {
                    tvErrorMinimum.show()
                    tvErrorMinimum.text = SpannableStringBuilder().run {
                        append(root.context.getString(CoreR.string.error_minimum_to_be_converted_value))
                        append(" ")
                        // The start is taken after the label and the space, so only the formatted
                        // amount is bold.
                        val start = this.length
                        append(AmountFormatter.formatAmount(rate.value))
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            start,
                            this.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        SpannedString(this)
                    }
                    tvName.isEnabled = false
                    tvAmount.isEnabled = false
                    // Clearing the listener matters because a reused holder may still carry one
                    // from an eligible row it showed before.
                    root.setOnClickListener(null)
                } else {
                    tvErrorMinimum.hide()
                    root.setOnClickListener { onItemClick(data) }
                    tvName.isEnabled = true
                    tvAmount.isEnabled = true
                }
                tvName.text = data.name
                tvAmount.text = data.formattedAmount
                // Both branches are needed because reused holders keep their earlier visibility.
                if (isSelected) ivSelected.show() else ivSelected.hide()
            }
        }
    }
}
