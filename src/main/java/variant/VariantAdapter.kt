/*
 * Shows variant names and prices and lets a SelectionTracker keep at most one picked variant,
 * keyed by each variant's id. canPick is the single rule: it decides whether a row is enabled,
 * whether a click selects, and, through the tracker's predicate, whether the tracker accepts a
 * selection at all. The tracker is built when the adapter is attached to its RecyclerView, so the
 * adapter must be attached before rows bind or tracker is read.
 */
package variant

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView
import app.binding.RowVariantBinding
import app.common.ui.NumberFormatter
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Item

/**
 * A digital item's variants to pick one of (the tracker holds the pick). A variant can be picked
 * while the card may redeem and it is in stock; with selectable, only the variants named for the
 * card's types (cardTypes) can.
 */
class VariantAdapter(private val selectable: Boolean, private val cardTypes: List<String>?) : RecyclerView.Adapter<VariantAdapter.Holder>() {
    private var variants: List<Item.Variant> = emptyList()
    /**
     * Null until submitVariants runs, and canPick rejects every variant while it is null.
     */
    private var condition: CardDetail.Condition? = null
    lateinit var tracker: SelectionTracker<Long>
        private set

    fun tracker(): SelectionTracker<Long> = tracker

    fun submitVariants(list: List<Item.Variant>, condition: CardDetail.Condition) {
        variants = list
        this.condition = condition
        notifyDataSetChanged()
    }

    /**
     * For example, with redeem allowed, a stock-limited variant with 0 left is refused. With
     * selectable and cardTypes of [Gold], a variant named Silver is refused, while a null
     * cardTypes lets any name through.
     */
    private fun canPick(variant: Item.Variant) = condition?.isRedeemAllowed == true &&
        (!variant.isStockLimited || variant.availableQuantity > 0) &&
        (!selectable || cardTypes == null || variant.name in cardTypes)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        tracker = SelectionTracker.Builder("variants", recyclerView, object : ItemKeyProvider<Long>(SCOPE_MAPPED) {
            // Keys come from the current list, so positions and keys follow whatever
            // submitVariants last set.
            override fun getKey(position: Int) = variants[position].id()
            override fun getPosition(key: Long) = variants.indexOfFirst { it.id() == key }
        }, object : ItemDetailsLookup<Long>() {
            override fun getItemDetails(e: MotionEvent) = recyclerView.findChildViewUnder(e.x, e.y)?.let { child ->
                val position = recyclerView.getChildAdapterPosition(child)
                object : ItemDetails<Long>() {
                    override fun getPosition() = position
                    override fun getSelectionKey() = variants[position].id()
                }
            }
        }, StorageStrategy.createLongStorage()).withSelectionPredicate(object : SelectionTracker.SelectionPredicate<Long>() {
            // Deselecting is always allowed; selecting needs a variant with that key that passes
            // canPick.
            override fun canSetStateForKey(key: Long, nextState: Boolean) =
                !nextState || variants.firstOrNull { it.id() == key }?.let { canPick(it) } == true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) =
                !nextState || variants.getOrNull(position)?.let { canPick(it) } == true
            // With single selection, picking a second variant replaces the first.
            override fun canSelectMultiple() = false
        }).build()
    }

    override fun getItemCount() = variants.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowVariantBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val variant = variants[position]
        holder.binding.tvVariantName.text = variant.name
        holder.binding.tvVariantPrice.text = NumberFormatter.formatAmount(variant.price)
        holder.itemView.isEnabled = canPick(variant)
        // Activated mirrors the tracker, so the row's picked look follows the current selection.
        holder.itemView.isActivated = tracker.isSelected(variant.id())
        holder.itemView.setOnClickListener { if (canPick(variant)) tracker.select(variant.id()) }
    }

    class Holder(val binding: RowVariantBinding) : RecyclerView.ViewHolder(binding.root)
}
