/*
 * A RecyclerView selection tracker, built on attach, decides which rows show as selected;
 * onBindViewHolder asks it for each row, and rows are keyed by the ListItem itself. Subclasses
 * supply showMenu, while the isOnSelectionMode callback decides whether a tap opens the card.
 */
package app.common.recycler

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.location.ListItem
import app.wallet.cards.CardViewHolder

/**
 * Paged card rows that can be selected: a long press starts a selection, which taps then change.
 * Outside a selection a tap opens the card and the option button shows the row's menu.
 */
abstract class BaseListAdapter<T : ListItem>(
    private val isOnSelectionMode: () -> Boolean,
    protected val onClick: (T, ActionType) -> Unit,
) : PagedListAdapter<T, ItemViewHolder>(diff()) {

    enum class ActionType {
        DETAIL_CARD,
        SHOW_QR,
        HIDE,
        REMOVE,
    }

    /** Built when the adapter is set on its list. */
    lateinit var selectionTracker: SelectionTracker<ListItem>
        private set

    abstract fun showMenu(v: View, data: T)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        CardViewHolder(parent) { view, item, action ->
            when (action) {
                // A tap opens the card only while isOnSelectionMode returns false.
                ItemViewHolder.ItemAction.OPEN -> if (!isOnSelectionMode()) onClick(item as T, ActionType.DETAIL_CARD)
                ItemViewHolder.ItemAction.SHOW_OPTION -> showMenu(view, item as T)
            }
        }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        // getItem is null for a paged placeholder, which binds as unselected; selectionTracker
        // must already be built, which happens on attach before any bind.
        holder.bindItem(item, item != null && selectionTracker.isSelected(item))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Rebuilt on each attach, so attaching the adapter to a second list replaces the tracker
        // of the first.
        selectionTracker = SelectionTracker.Builder(
            "wallet-items",
            recyclerView,
            object : ItemKeyProvider<ListItem>(SCOPE_MAPPED) {
                override fun getKey(position: Int): ListItem? = getItem(position)
                // Finds the key by equality in the current page list; with no list loaded the key
                // has no position.
                override fun getPosition(key: ListItem): Int = currentList?.indexOf(key) ?: RecyclerView.NO_POSITION
            },
            ItemTouchHandler(recyclerView),
            StorageStrategy.createParcelableStorage(ListItem::class.java),
        ).build()
    }

    companion object {
        private fun <T : ListItem> diff() = object : DiffUtil.ItemCallback<T>() {
            // Rows match by id, and a row whose data equals the old one is not rebound.
            override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
        }
    }
}
