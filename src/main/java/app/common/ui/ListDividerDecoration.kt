package app.common.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A list divider between rows; after the last row too only when showLast is set.
 */
class ListDividerDecoration(context: Context, orientation: Int, private val showLast: Boolean) :
    DividerItemDecoration(context, orientation) {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        if (!showLast && parent.getChildAdapterPosition(view) == last) outRect.setEmpty()
        else super.getItemOffsets(outRect, view, parent, state)
    }
}
