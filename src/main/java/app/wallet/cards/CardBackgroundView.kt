/*
 * Keeps the two colours in fields and builds a new gradient whenever either one changes, so the
 * colours can be set in any order. Dimming only changes the view's alpha and leaves the gradient
 * as it is.
 */
package app.wallet.cards

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A card's face: its front colour blending into its back colour, faded while dimmed.
 */
class CardBackgroundView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * No gradient is set until the first setter runs; these defaults only fill in the colour that
     * has not been set yet.
     */
    private var front = Color.GRAY
    private var back = Color.LTGRAY

    fun setColorFront(color: Int) {
        front = color
        updateBackground()
    }

    fun setColorBack(color: Int) {
        back = color
        updateBackground()
    }

    fun setDimmed(dimmed: Boolean) {
        alpha = if (dimmed) 0.5f else 1f
    }

    private fun updateBackground() {
        background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(front, back)).apply {
            // 12 dp converted to pixels, for example 36 px at density 3.
            cornerRadius = 12 * resources.displayMetrics.density
        }
    }
}
