/*
 * Frame layout summarizing a transaction: an item list, subtotal, shipping, additional fee,
 * discount, unique code and grand total. Shipping, additional fee and discount start hidden. Their
 * setters, and those for grand total and unique code, show a row only for non-blank text;
 * setSubTotal writes text without touching visibility. buildItemList wraps
 * TransactionDetailAdapter, passes link taps to listener, and turns row taps into tracking-number
 * callbacks.
 */
package app.transaction

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.TransactionSummaryBinding
import app.common.ui.hide
import app.ui.widget.DashedDividerDecoration
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.TransactionDetailItemModel

class TransactionSummaryView(context: Context): FrameLayout(context) {

    /** Event listener */
    var listener: TransactionListener? = null

    private val binding: TransactionSummaryBinding

    init {
        binding = TransactionSummaryBinding.inflate(LayoutInflater.from(getContext()), this, true)
        hideEmptyRows(context)
    }

    /** Hide empty rows */
    private fun hideEmptyRows(context: Context) {
        // These rows stay hidden until their setters get non-blank text. The grand total and
        // unique code rows keep their inflated visibility until set.
        binding.llShippingCost.hide() /* shipping fee row */
        binding.llAdditionalFee.hide() /* additional fee row */
        binding.llDiscount.hide() /* discount row */
    }

    fun setGrandTotal(text: String?) {
        binding.tvTotal.text = text
        binding.llGrandTotal.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    fun setSubTotal(text: String?) {
        binding.tvSubTotal.text = text
    }

    fun setShippingCost(text: String?) {
        binding.tvShippingCost.text = text
        binding.llShippingCost.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    fun setAdditionalFee(text: String?) {
        binding.tvAdditionalFee.text = text
        binding.llAdditionalFee.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    fun setDiscount(text: String?) {
        // The minus is added even for null: null becomes "-null" but the row is hidden, and
        // "12.000" becomes "-12.000".
        binding.tvDiscount.text = "-$text"
        binding.llDiscount.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    /**
     * A null list changes nothing and returns null; otherwise the configured RecyclerView is
     * returned.
     */
    fun buildItemList(list: List<TransactionDetailItemModel>?) = list?.let {

        val adapter = TransactionDetailAdapter(getContext(), it)
        // A new bridge listener is made per call, and it reads this view's listener at tap time.
        adapter.listener = object : TransactionDetailAdapter.ItemActionListener {

            override fun onItemClick(item: TransactionDetailItemModel) {
                // A null tracking number drops the tap; the adapter wires row taps only when
                // courier and tracking number are both non-empty.
                item.trackingNumber?.let { value -> listener?.onTrackingNumberClick(value) }
            }

            override fun onLinkClick(url: String) {
                listener?.onLinkClick(url)
            }
        }

        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            // Each call adds another divider decoration to the same RecyclerView.
            addItemDecoration(DashedDividerDecoration(context, R.color.gray_dash, true, false))
            isNestedScrollingEnabled = false
            this.adapter = adapter
        }
    }

    fun setUniqueCode(text: String?) {
        binding.tvUniqueCode.text = text
        binding.llUniqueCode.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }

    /**
     * Callbacks raised from item rows: the tracking number of a tapped row, or a courier tracking
     * URL.
     */
    interface TransactionListener  {
        /**
         * Indicate the user tapped on tracking button of a transaction item
         */
        fun onTrackingNumberClick(trackingNumber: String)
        /**
         * Indicate the user tapped on hyperlink
         */
        fun onLinkClick(link: String)
    }

}
