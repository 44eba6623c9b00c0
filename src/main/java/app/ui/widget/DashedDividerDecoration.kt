/*
 * Draws row separators for a RecyclerView. getItemOffsets leaves a 1 px gap under each row, and
 * onDraw paints a line at the bottom edge of each attached child, inset by the list's left and
 * right padding.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1 px line between a list's rows, dashed or solid, and after the last row only when
 * [includeLast] is set.
 */
class DashedDividerDecoration(
    context: Context,
    @ColorRes colorRes: Int,
    dashed: Boolean,
    private val includeLast: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, colorRes)
        strokeWidth = 1f
        style = Paint.Style.STROKE
        // The dash pattern is 8 px drawn and 6 px blank, so it repeats every 14 px.
        if (dashed) pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row, including the last, gets the gap, even when includeLast leaves its line
        // undrawn.
        outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only the rows laid out now are counted. With 5 on screen and includeLast false, lines go
        // under the first 4. With no children the range 0 until -1 is empty, so nothing is drawn.
        val count = if (includeLast) parent.childCount else parent.childCount - 1
        for (i in 0 until count) {
            val y = parent.getChildAt(i).bottom.toFloat()
            c.drawLine(parent.paddingLeft.toFloat(), y, (parent.width - parent.paddingRight).toFloat(), y, paint)
        }
    }
}
