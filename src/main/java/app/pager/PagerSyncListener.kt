/*
 * Copies the horizontal scroll of one ViewPager onto another while the first is scrolling. When
 * the first pager settles, the second snaps to its page. It must be registered as a page change
 * listener on the first pager.
 */
package app.pager

import androidx.viewpager.widget.ViewPager

/**
 * Mirrors the scrolling of the first pager onto the second pager.
 */
class PagerSyncListener(
    private val firstPager: ViewPager,
    private val secondPager: ViewPager
) : ViewPager.OnPageChangeListener {

    /**
     * The most recent scroll state, starting at 0, which is the idle state.
     */
    private var scrollState = 0

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (ViewPager.SCROLL_STATE_IDLE == state) {
            // Settles the second pager on the first pager's page, correcting any drift left by the
            // copied pixel offsets.
            secondPager.setCurrentItem(firstPager.currentItem, true)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Scroll callbacks that arrive while idle are ignored.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            return
        }
        secondPager.scrollTo(firstPager.scrollX, secondPager.scrollY)
    }

    override fun onPageSelected(position: Int) {}
}
