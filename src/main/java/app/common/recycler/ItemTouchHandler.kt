/*
 * Maps a touch event to selection details for the row under it: it finds the child view at the
 * event's coordinates and returns its ItemViewHolder's details, or null when no row or another
 * holder type is there.
 */
package app.common.recycler

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.selection.ItemDetailsLookup
import app.location.ListItem

class ItemTouchHandler(private val recyclerView: RecyclerView) : ItemDetailsLookup<ListItem>() {
    override fun getItemDetails(event: MotionEvent): ItemDetails<ListItem>? {
        val view = recyclerView.findChildViewUnder(event.x, event.y)
        return view?.let {
            when (val holder = recyclerView.getChildViewHolder(it)) {
                is ItemViewHolder -> holder.getItemAction()
                else -> null
            }
        }
    }
}
