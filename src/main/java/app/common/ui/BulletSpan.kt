/*
 * Draws a filled circle bullet in the leading margin of the first line of the text it spans, and
 * reserves room for the bullet plus a gap. drawLeadingMargin temporarily switches the shared Paint
 * to fill and to the chosen colour, then restores both so the text itself draws unchanged. On
 * hardware-accelerated canvases it reuses one cached circle Path.
 */
package app.common.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class BulletSpan(
    private val radius: Int = 4,
    private val gap: Int = 2,
    private val color: Int = 0
) : LeadingMarginSpan {
    companion object
    
    private var circlePath: Path? = null

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        l: Layout?
    ) {
        val spanned = text as Spanned
        val spanStart = spanned.getSpanStart(this)
        // Draw the bullet point only on the line where this LeadingMarginSpan starts
        if (spanStart == start) {
            val style = paint.style
            paint.style = Paint.Style.FILL
            val oldColor = paint.color
            // A colour of 0 keeps whatever colour the paint already has.
            if (color != 0) {
                paint.color = color
            }

            // With a layout, the bullet centre sits one diameter above the line's baseline, e.g.
            // baseline 40 and radius 4 give 32. Without a layout it is the line's vertical middle.
            val yPosition: Float =
                if (l != null) {
                    val line = l.getLineForOffset(start)
                    l.getLineBaseline(line) - radius * 2f
                } else {
                    (top + bottom) / 2f
                }
            // dir is 1 for left-to-right and -1 for right-to-left, so the centre lies one radius
            // inward from the margin edge, e.g. x 0 and radius 4 give 4.
            val xPosition: Float = (x + dir * radius).toFloat()
            if (canvas.isHardwareAccelerated) {
                // radius never changes, so the path built once around the origin stays valid for
                // every later draw.
                if (circlePath == null) {
                    circlePath = Path()
                    circlePath!!.addCircle(0f, 0f, radius.toFloat(), Path.Direction.CW)
                }
                canvas.save()
                // Translate the position and paint the pre-created circle path
                canvas.translate(xPosition, yPosition)
                canvas.drawPath(circlePath!!, paint)
                canvas.restore()
            } else {
                // Draw the bullet
                canvas.drawCircle(xPosition, yPosition, radius.toFloat(), paint)
            }
            // Reset previous Paint style
            paint.style = style
            paint.color = oldColor
        }
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Same width for every line, first or not; the defaults give 2*4+2 = 10 pixels.
        return 2 * radius + gap
    }
}
