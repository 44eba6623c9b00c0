/*
 * Shows cart lines in a RecyclerView, one row per CartItem with image, title, variant name, item
 * count with total weight, a formatted line total and optional notes. The adapter holds the list
 * and the display flags as mutable state. setItems and setDisplayOptions replace that state and
 * call notifyDataSetChanged, so every row is rebound. Each bind reads the current flags when
 * formatting the price, and whichever setter is called last triggers the full rebind.
 */
package app.checkout

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.catalog.R
import app.binding.RowItemCheckoutBinding
import model.CartItem
import app.common.ui.AmountFormatter
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show

class CheckoutAdapter: RecyclerView.Adapter<CheckoutAdapter.CheckoutViewHolder>() {

    /**
     * Starts empty, so getItemCount reports 0 until setItems is called.
     */
    private var items = listOf<CartItem>()

    private var isPromoApplied = false

    private var isTaxIncluded = false

    private var isPickup = false

    private var currencySymbol: String? = null

    private var maxQuantity: Int? = null

    fun setDisplayOptions(
        isPromoApplied: Boolean,
        isTaxIncluded: Boolean,
        isPickup: Boolean,
        amount: Double,
        currencySymbol: String?,
        maxQuantity: Int?
    ) {
        this.isPromoApplied = isPromoApplied
        this.isTaxIncluded = isTaxIncluded
        this.isPickup = isPickup
        this.currencySymbol = currencySymbol
        this.maxQuantity = maxQuantity
        // Each flag feeds every row's price text, so all rows are rebound rather than a single
        // position.
        notifyDataSetChanged()
    }

    inner class CheckoutViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_checkout, parent, false)
    ) {

        private val binding = RowItemCheckoutBinding.bind(itemView)

        fun bind(item: CartItem) = with(binding) {
            val context = root.context

            // Only the first image URL is used, and an empty list passes null along with the
            // placeholder drawable.
            iconShopCartItem.loadUrlInto(item.item.imageUrls.firstOrNull(), placeholder = com.eldarel.suntory.R.drawable.no_image_item)

            tvName.text = item.item.title

            tvSubtitle.text = item.variant?.name

            val quantity = item.quantity
            val unitPrice = item.variant?.stock?.weight ?: 0.0
            // A missing weight counts as 0, which keeps this line hidden. For example, 0.5 × 3 gives
            // 1.5, appended after the item count unless the line is a custom amount.
            val totalWeight = unitPrice * quantity

            tvQuantity.text = SpannedString(SpannableStringBuilder().apply {
                append("$quantity ${context.getString(com.eldarel.suntory.R.string.label_items)}")
                if (totalWeight > 0 && !item.isCustomAmount()) {
                    append("    •  ${NumberFormatter.formatWeightWithUnit(context, totalWeight)}")
                }
            })

            // The line's unit price (a custom amount's own amount), e.g. 12.5 × 2 = 25.0.
            val priceUnit =
                item.unitPrice()
            // A line without a unit price shows a total of 0 instead of being hidden.
            val price = priceUnit ?: 0.0

            // The second flag is true only for a pickup order without a promo, and a null
            // maxQuantity is passed as 0.
            tvPrice.text = AmountFormatter.formatPrice(
                isTaxIncluded,
                isPickup && !isPromoApplied,
                price * quantity,
                currencySymbol,
                maxQuantity ?: 0,
            )

            val notes = item.notes
            // Null, empty and whitespace-only notes all hide the view. Because row views are
            // recycled, the show call is needed to undo a hide left by an earlier item.
            if (notes.isNullOrBlank()) {
                tvNotes.hide()
            } else {
                tvNotes.show()
                tvNotes.text =
                    "${context.getString(com.eldarel.suntory.R.string.hint_notes)}: $notes"
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CheckoutViewHolder {
        return CheckoutViewHolder(parent)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: CheckoutViewHolder,
        position: Int
    ) {
        // The position stays within bounds because getItemCount reports items.size and the list
        // only changes through setItems, which notifies.
        holder.bind(items[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setRecyclerView(recyclerView)
    }

    fun setRecyclerView(view: RecyclerView) {

    }

    /**
     * The given list replaces the old one as a whole, and no diff is made against it.
     */
    fun setItems(items: List<CartItem>) {
        this.items = items
        notifyDataSetChanged()
    }
}
