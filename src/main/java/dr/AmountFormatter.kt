package dr

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts the given space between the items of a list, across it when horizontal, else down it. */
class AmountFormatter(private val horizontal: Boolean, private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (horizontal) outRect.left = spacePx else outRect.top = spacePx
    }
}
