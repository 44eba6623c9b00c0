/*
 * RecyclerView adapter that shows one row per TransactionDetailItemModel: name, optional variant,
 * price, total, quantity, optional notes and a product image. A tracking block with courier and
 * waybill appears only when both are present. Row taps and the track button report through the
 * optional listener, which is read at tap time. Holders are made non-recyclable and are bound only
 * when a context was given.
 */
package app.transaction

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowItemTransactionItemDetailBinding
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.TransactionDetailItemModel

/**
 * Adapter to display transaction detail item
 */
class TransactionDetailAdapter(
    private val context: Context?,
    private val items: List<TransactionDetailItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /** Listener for item actions */
    var listener: ItemActionListener? = null

    override fun getItemCount() = items.size

    /**
     * Every position uses the same ItemViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(viewGroup)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The holder is never returned to the pool. This matters because bind sets the track
        // button and row click listeners only in some branches.
        viewHolder.setIsRecyclable(false)
        // With a null context the row keeps its inflated defaults. The cast holds because
        // onCreateViewHolder creates only ItemViewHolder.
        if (context != null) (viewHolder as ItemViewHolder).bind(items[i])
    }

    /**
     * onItemClick receives the tapped row's model; onLinkClick receives the courier tracking URL.
     */
    interface ItemActionListener {
        fun onItemClick(item: TransactionDetailItemModel)
        fun onLinkClick(url: String)
    }

    /**
     * View holder for item layout
     */
    internal inner class ItemViewHolder(viewGroup: ViewGroup):
        RecyclerView.ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.row_item_transaction_item_detail, viewGroup, false
            )
        ) {

        /**
         * Binds to the itemView already inflated by the superclass constructor call.
         */
        private val binding = RowItemTransactionItemDetailBinding.bind(itemView)

        /**
         * A null model binds nothing and returns null.
         */
        fun bind(model: TransactionDetailItemModel?) = model?.let {
            val context = binding.root.context
            // binding data source
            binding.tvName.text = it.name
            binding.tvVariant.apply {
                text = it.variant
                // The variant line is hidden when null or blank.
                visibility = if (it.variant.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            binding.tvPrice.text = it.price
            binding.tvTotalPrice.text = it.totalPrice
            // Quantity is converted to a string and inserted into the qty_item pattern.
            binding.tvQty.text = String.format(context.getString(R.string.qty_item), it.quantity.toString())

            // show note if available
            it.notes.let { note ->
                if (note.isNullOrBlank()) binding.tvNotes.hide() else {
                    binding.tvNotes.show()
                    // Shows the hint_notes label, then ": ", then the note.
                    binding.tvNotes.text = context.getString(R.string.hint_notes) + ": $note"
                }
            }
            // Passes no_image_item as the placeholder drawable.
            binding.ivProduct.loadUrlInto(
                it.imageUrl,
                placeholder = R.drawable.no_image_item
            )

            // checking validity of tracking number and show to user if available
            var courier = it.courier
            val waybill = it.trackingNumber
            // Both must be non-empty. Otherwise the block is hidden and this bind sets no row
            // click listener.
            if (!courier.isNullOrEmpty() && !waybill.isNullOrEmpty()) {
                binding.llAwb.show()
                binding.tvCourier.apply {
                    content = courier
                    contentStyle = Typeface.BOLD
                }
                binding.tvTrackingNumber.apply {
                    content = waybill
                    contentStyle = Typeface.BOLD
                }

                // An unmatched courier yields "", which URLUtil.isValidUrl rejects, so the track
                // button is hidden.
                val url = trackingUrlFor(courier, waybill)
                binding.btnTrack.apply {
                    this.visibility = if (URLUtil.isValidUrl(url)) View.VISIBLE else View.GONE
                    this.setOnClickListener {
                        // The listener is read on tap, so it can be set after binding.
                        listener?.onLinkClick(url)
                    }
                }

                // The row becomes tappable only in this branch and passes the bound model.
                binding.layoutItem.setOnClickListener { _ ->
                    listener?.onItemClick(it)
                }
            } else binding.llAwb.hide()
        }

        @SuppressLint("DefaultLocale")
        private fun trackingUrlFor(courier: String, waybill: String): String {
            val c = courier.lowercase()
            return when {
                c.contains("sicepat") -> "http://sicepat.com/checkAwb"
                c.contains("jne") -> "https://www.jne.co.id/id/tracking/trace"
                c.contains("j&t") -> "https://www.jet.co.id/track"
                c.contains("kerry") -> "https://id.kerryexpress.com/track-trace/?trace=$waybill"
                c.contains("gpl") -> "http://gplexpress.co.id/"
                c.contains("sap") -> "https://www.sap-express.id/layanan/tracking/track"
                c.contains("ninja") -> "https://www.ninjaxpress.co/id-id/tracking"
                else -> ""
            }
        }
    }
}
