package app.checkout

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.catalog.R
import databinding.RowItemCheckoutBinding
import model.CartItem
import ui.AmountFormatter
import app.common.ui.NumberFormatter
import ui.gone
import ui.loadImage
import ui.visible

class CheckoutAdapter: RecyclerView.Adapter<CheckoutAdapter.CheckoutViewHolder>() {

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
        // Every row's price depends on these options, so all rows are rebound rather than just the
        // changed ones.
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

            iconShopCartItem.loadImage(item.n(), placeholder = com.eldarel.suntory.R.drawable.no_image_item)

            tvName.text = item.i()

            tvSubtitle.text = item.H()

            val quantity = item.w()
            val unitPrice = item.I() ?: 0.0
            // A null I() counts as 0, which keeps this line hidden. For example, 0.5 × 3 gives
            // 1.5, appended after the item count only when J() is false.
            val totalWeight = unitPrice * quantity

            tvQuantity.text = SpannedString(SpannableStringBuilder().apply {
                append("$quantity ${context.getString(com.eldarel.suntory.R.string.label_items)}")
                if (totalWeight > 0 && !item.J()) {
                    append("    •  ${NumberFormatter.formatWeightWithUnit(context, totalWeight)}")
                }
            })

            // The tax mode picks the price source. A null price becomes 0.0, so the row shows a
            // zero total, e.g. 12.5 × 2 = 25.0 otherwise.
            val priceUnit =
                if (isTaxIncluded) item.u() else item.v().a()
            val price = priceUnit ?: 0.0

            // This flag is true only for pickup orders with no promo applied.
            tvPrice.text = AmountFormatter.formatPrice(
                isTaxIncluded,
                isPickup && !isPromoApplied,
                price * quantity,
                currencySymbol,
                maxQuantity,
            )

            val notes = item.t()
            // Both branches set visibility because recycled holders keep the previous row's state.
            if (notes.isNullOrBlank()) {
                tvNotes.gone()
            } else {
                tvNotes.visible()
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
        holder.bind(items[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setRecyclerView(recyclerView)
    }

    fun setRecyclerView(view: RecyclerView) {

    }

    fun setItems(items: List<CartItem>) {
        this.items = items
        // The whole list is replaced, and every row is redrawn without diffing.
        notifyDataSetChanged()
    }
}
