package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * The checkout's discount line: it shimmers for a while when the discount changes, and a tap on
 * the summary shows or hides it.
 */
class ShimmerDiscountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ShimmerFrameLayout(context, attrs) {

    /** Shows the line and shimmers it for [duration] ms; with [stop] it then stands still. */
    fun startShimmer(duration: Long, stop: Boolean) {
        visibility = View.VISIBLE
        startShimmer()
        if (stop) postDelayed({ stopShimmer() }, duration)
    }

    /** Stops the shimmer and hides the line (fading it out when [animate]). */
    fun hide(animate: Boolean) {
        stopShimmer()
        if (animate) animate().alpha(0f).withEndAction { visibility = View.GONE; alpha = 1f } else visibility = View.GONE
    }

    fun toggle() {
        visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
