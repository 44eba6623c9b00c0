/*
 * Binds paged e-voucher history records into transaction rows and puts a group header above the
 * first row of each group. Rows are matched by id and rebound only when the whole record differs.
 * The view holder derives the title, status, amount, colours and icon from each record. Taps go
 * back through the onItemClick callback, and rows for unloaded records are cleared.
 */
package app.history2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemTrxHistoryBinding
import app.common.ui.AmountFormatter
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.TransactionUtils.TransactionMapper
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.common.model.network.response.EVoucherHistoryResponse
import com.eldarel.suntory.R

class EVoucherHistoryAdapter(
    private val onItemClick: (EVoucherHistoryResponse) -> Unit
) : PagedListAdapter<EVoucherHistoryResponse, EVoucherHistoryAdapter.EVoucherHistoryViewHolder>(
    object : DiffUtil.ItemCallback<EVoucherHistoryResponse>() {
        /**
         * Identity uses only id, so a record whose other fields changed keeps its row and is
         * rebound when areContentsTheSame returns false.
         */
        override fun areItemsTheSame(
            oldItem: EVoucherHistoryResponse, newItem: EVoucherHistoryResponse
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: EVoucherHistoryResponse, newItem: EVoucherHistoryResponse
        ): Boolean {
            return oldItem == newItem
        }
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EVoucherHistoryViewHolder {
        return EVoucherHistoryViewHolder(parent)
    }

    override fun onBindViewHolder(holder: EVoucherHistoryViewHolder, position: Int) {
        // A header shows at position 0 and wherever groupKey differs from the previous item's. For
        // example, keys A, A, B put headers at positions 0 and 2. An unloaded item above gives a
        // null key, so a non-null key below it also gets a header.
        val showGroup =
            position == 0 || getItem(position)?.groupKey != getItem(position - 1)?.groupKey
        // getItem returns null for a record not yet loaded, which bind handles by clearing the
        // row.
        holder.bind(getItem(position), showGroup)
    }

    inner class EVoucherHistoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_item_trx_history, parent, false)
    ) {

        private val binding = RowItemTrxHistoryBinding.bind(itemView)

        private fun formatAmount(response: EVoucherHistoryResponse): String? {
            val amount = response.amount
            val isPoint = response.unit.equals("point", true)
            // A missing amount is formatted as 0.0, and the record counts as points when its unit
            // equals "point" in any letter case.
            return AmountFormatter.formatAmount(isPoint, false, amount ?: 0.0)
        }

        private fun getProgramName(
            response: EVoucherHistoryResponse,
            context: Context
        ): String? {
            val programName = response.cardProgram?.programName
            // Falls back to the generic e-voucher label when the record has no card program or no
            // program name.
            return programName ?: context.getString(R.string.label_e_voucher)
        }

        private fun getStatusText(
            response: EVoucherHistoryResponse
        ): String? {
            // A null type is looked up as an empty string; a result of 0 means no mapped title, so
            // the raw type text, possibly null, is shown instead.
            val titleRes = TransactionMapper.getTypeTitleRes(response.type.orEmpty())
            return if (titleRes != 0) {
                itemView.context.getString(titleRes)
            } else {
                response.type
            }
        }

        /**
         * The clicked view is not used; only the record reaches the adapter's callback.
         */
        private fun onItemClicked(orderResponse: EVoucherHistoryResponse, view: View) {
            onItemClick(orderResponse)
        }

        fun bind(
            item: EVoucherHistoryResponse?,
            showGroup: Boolean
        ) {
            // A null item clears the row and its listener before returning.
            if (item == null) {
                binding.root.setOnClickListener(null)
                binding.tvGroup.hide()
                binding.dateText.text = null
                binding.titleText.text = null
                binding.subtitleText.text = null
                binding.amountText.text = null
                binding.iconView.setImageDrawable(null)
                return
            }
            val context = binding.root.context
            binding.root.setOnClickListener { view -> onItemClicked(item, view) }

            if (showGroup) {
                binding.tvGroup.show()
                // Whether the header shows depends on groupKey, but its text comes from the item's
                // date; a null date leaves the header visible but empty.
                binding.tvGroup.text = item.date?.let { HtmlFormatter.format(it) }
            } else {
                binding.tvGroup.hide()
            }

            binding.dateText.text = DateUtils.formatDateTimeLocalized(context, item.date)
            binding.titleText.text = getProgramName(item, context)
            binding.subtitleText.text = getStatusText(item)

            val amount: String? = formatAmount(item)
            // A balance direction of zero or more gets dark blue text, the e-voucher icon and a
            // blue circle; a negative one gets the error colour, the used icon and a red circle.
            val isPos = TransactionMapper.getBalanceDirection(item.type.orEmpty()) >= 0
            val textColor = if (isPos) R.color.text_color_dark_blue else R.color.text_error
            val icon =
                if (isPos) R.drawable.ic_transaction_e_voucher else R.drawable.ic_transaction_e_voucher_used
            val icBg = if (isPos) R.drawable.circle_dark_blue else R.drawable.circle_dark_red

            binding.iconView.setImageResource(icon)
            binding.iconView.setBackgroundResource(icBg)

            // bind amount
            binding.amountText
                .setTextColor(ContextCompat.getColor(context, textColor))
            // After the amount is set, the rewards line of this shared row layout is hidden on
            // every bound e-voucher row.
            binding.amountText.text = amount

            // bind reward
            binding.rewardsText.hide()
        }
    }
}
