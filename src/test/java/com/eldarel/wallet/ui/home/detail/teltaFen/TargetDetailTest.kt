/*
 * Checks a card's target detail, reached from the missions section of its card detail, against a
 * server started for each test. Before opening the detail, the test books points on the card and
 * edits the monthly mission in the store under its lock. It then waits for the mission's
 * description and checks the title, points earned, goal and reward among the screen's texts,
 * joined one per line.
 */
package com.eldarel.wallet.ui.home.detail.teltaFen

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A card's targets: the missions section and the target detail it opens. */
@RunWith(RobolectricTestRunner::class)
class TargetDetailTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Joins the visible texts with newlines so that substring checks and failure messages see the
     * whole screen at once.
     */
    private fun texts(view: View) = visibleTexts(view).joinToString("\n")

    /** Opens the card's detail and taps its missions section's row with the title. */
    private fun openTarget(home: AppCompatActivity, number: String, title: String): TeltaFenDetailFragment {
        val detail = openCardDetail(home, number)
        var row: View? = null
        // Waits until a text view with the title is in the detail's view; the clickable row is
        // that text's parent.
        waitFor(30_000) { detail.view?.let { findText(it, title) }.also { row = it } != null }
        (row!!.parent as View).performClick()
        waitFor { home.currentFragment() is TeltaFenDetailFragment }
        return home.currentFragment() as TeltaFenDetailFragment
    }

    @Test
    fun aTargetOfTheMissionsSectionOpensItsDetailWithWhatTheCardEarnedInItsPeriod() {
        val (home, numbers) = openHomeWithCards(server)
        val title = synchronized(server.store) {
            val card = server.store.cards.first { it.number == numbers[0] }
            // Books a 40 point top up on the card, which the detail should show as earned in the
            // period.
            server.store.book(card, "topupPoint", "Receipt", 40.0)
            server.store.targetMissions.first { it.cycle == "monthly" }.apply {
                description = "Collect points on every visit"
                rewards = listOf("A free coffee")
            }.title
        }

        val screen = openTarget(home, numbers[0], title).requireView()
        var shown = ""
        waitFor { texts(screen).also { shown = it }.contains("Collect points on every visit") }
        // The 100 Points goal is not set here, so it is expected from the mission as seeded. shown
        // is the failure message, so a failing run prints the screen.
        assertTrue(shown, title in shown && "40 Points" in shown && "100 Points" in shown && "A free coffee" in shown)
    }
}
