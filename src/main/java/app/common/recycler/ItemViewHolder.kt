/*
 * Base view holder for ListItem rows that keeps the bound item for the selection library. bindItem
 * stores the item first, so getItemAction's details report the current key. A null item calls the
 * subclass's clear; otherwise the subclass's indicator view is shown when selected.
 */
package app.common.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.selection.ItemDetailsLookup
import app.location.ListItem

abstract class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    enum class ItemAction {
        OPEN,
        SHOW_OPTION
    }

    private var item: ListItem? = null

    abstract fun getItemView(): View?

    fun getItem(): ListItem? {
        return item
    }

    fun getItemAction(): ItemDetailsLookup.ItemDetails<ListItem> {
        return object : ItemDetailsLookup.ItemDetails<ListItem>() {
            /**
             * adapterPosition is read each time the library asks, not when the details object is
             * built.
             */
            override fun getPosition(): Int = adapterPosition

            override fun getSelectionKey(): ListItem? = item
        }
    }

    open fun bindItem(item: ListItem?, selected: Boolean) {
        this.item = item
        if (item == null) {
            clear()
        } else {
            // show or hide selection indicator
            getItemView()?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    abstract fun clear()
}
