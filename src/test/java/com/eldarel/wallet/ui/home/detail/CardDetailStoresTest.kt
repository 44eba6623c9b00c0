/*
 * Follows two taps inside a card detail that replace it with another screen. A distributor's row
 * leads to its store list, and the level section's button leads to the list of tiers. The
 * `section` helper finds a child fragment's view by class on the detail. Each test polls until the
 * section's data has loaded, taps, and then waits for the home's current fragment to change type.
 */
package com.eldarel.wallet.ui.home.detail

import android.view.View
import com.eldarel.wallet.ui.home.openCardDetail
import androidx.recyclerview.widget.RecyclerView
import app.distribution.DistributionFragment
import app.level.ui.LevelDetailFragment
import app.level.ui.LevelFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.common.store.StoreListFragment
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Taps inside the card detail that leave it: a distributor's store list and the level detail. */
@RunWith(RobolectricTestRunner::class)
class CardDetailStoresTest {
    /**
     * A fresh server per test instance.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Returns null while no child of that class is added or its view is not yet built, so waits
     * simply keep polling.
     */
    private fun CardDetailFragment.section(section: Class<*>): View? =
        childFragmentManager.fragments.firstOrNull { section.isInstance(it) }?.view

    @Test
    fun aDistributorsRowListsItsStoresFromTheServer() {
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0])

        // orEmpty turns a missing section into an empty list, so the check fails and the wait
        // tries again.
        waitFor { "North Distribution" in detail.section(DistributionFragment::class.java)?.let(::visibleTexts).orEmpty() }
        // The rows live in the distribution section's own RecyclerView.
        val rows = detail.section(DistributionFragment::class.java)!!.findViewById<RecyclerView>(R.id.rvDistributionChannel)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "North Distribution" in visibleTexts(it) }.performClick()

        // Home's current fragment changes from the detail to the store list.
        waitFor { home.currentFragment() is StoreListFragment }
        val list = home.currentFragment()!!
        waitFor { "Hilltop Store" in visibleTexts(list.requireView()) }
        val shown = visibleTexts(list.requireView())
        // The list must show "North Plaza Store" and a "2" among its texts.
        assertTrue(shown.toString(), "North Plaza Store" in shown && "2" in shown)
        assertTrue(shown.toString(), "South Market Store" !in shown)
    }

    @Test
    fun theLevelDetailButtonListsTheTiers() {
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0])

        // Waits until the level section shows "Gold", so its button belongs to a loaded section.
        waitFor { detail.section(LevelFragment::class.java)?.let(::visibleTexts).orEmpty().contains("Gold") }
        // The button sits inside the level section's view, not on the detail's toolbar.
        detail.section(LevelFragment::class.java)!!.findViewById<View>(R.id.levelDetailButton).performClick()

        waitFor { home.currentFragment() is LevelDetailFragment }
        val screen = home.currentFragment()!!
        waitFor { "Platinum" in visibleTexts(screen.requireView()) }
        val shown = visibleTexts(screen.requireView())
        // Every tier is listed with what it takes: 500 points to reach and 400 to keep, the same
        // values the level section uses.
        assertTrue(shown.toString(), listOf("Silver", "Gold", "500 points to reach", "400 points to keep").all { it in shown })
    }
}
