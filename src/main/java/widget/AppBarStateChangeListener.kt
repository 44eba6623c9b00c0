/*
 * Reduces the stream of app bar offsets to three states and calls onStateChanged only when the
 * state differs from the last one. It starts as IDLE, so a first offset between the two ends is
 * not reported.
 */
package widget

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** Tells when an app bar has become fully expanded, fully collapsed, or lies in between. */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State { EXPANDED, COLLAPSED, IDLE }

    private var current = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            // Offsets are zero or negative. For example, -300 with a scroll range of 300 counts as
            // collapsed.
            appBarLayout != null && abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != current) {
            current = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
