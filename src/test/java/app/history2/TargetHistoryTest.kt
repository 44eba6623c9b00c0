/*
 * Runs the app against a local test server to check a card's target history screen. Each test
 * refills the target missions of the first card in the server store. It then opens that card's
 * detail, navigates to the history fragment and waits for the list. The tests drive the status,
 * year and cycle filters through bottom sheets found by tag. They check which targets are listed,
 * whether the cycle chip takes taps, that no error toast appears, and that a target opens its
 * detail with the booked points.
 */
package app.history2

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.teltaFen.TeltaFenDetailFragment
import com.eldarel.wallet.ui.home.findText
import com.eldarel.wallet.ui.home.openCardDetail
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Card
import server.Store
import server.TargetMission
import server.periodKey

/** The card's target history: its targets, the status filter, and a target's detail. */
@RunWith(RobolectricTestRunner::class)
class TargetHistoryTest {
    /**
     * A server per test instance; tearDown closes the app and then stops the server.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the first card's target history once [targets] has set that card's targets (last year's date given). */
    private fun openHistory(targets: Store.(Card, LocalDate) -> Unit): Pair<AppCompatActivity, TeltaFenHistoryFragment> {
        val (home, numbers) = openHomeWithCards(server)
        // Holding the store's lock makes other code that synchronizes on the store wait while it
        // is cleared and refilled.
        synchronized(server.store) {
            val store = server.store
            // Cleared first, so only the targets this test adds exist.
            store.targetMissions.clear()
            // The card is found by the first number the home screen gave; the date passed is one
            // year before today's UTC date.
            store.targets(store.cards.first { it.number == numbers[0] }, LocalDate.now(ZoneOffset.UTC).minusYears(1))
        }
        val detail = openCardDetail(home, numbers[0])
        // The detail fragment's nav controller goes straight to the history destination instead of
        // through a tap.
        NavHostFragment.findNavController(detail).navigate(R.id.teltaFenHistoryFragment)
        // waitFor keeps checking until the history fragment is on screen before it is returned.
        waitFor { home.currentFragment() is TeltaFenHistoryFragment }
        return home to home.currentFragment() as TeltaFenHistoryFragment
    }

    @Test
    fun theHistoryListsTheCardsTargetsFiltersThemByStatusAndATargetOpensItsDetail() {
        val (home, history) = openHistory { card, lastYear ->
            targetMissions += TargetMission(newId(), card.program, "Last year's target", "yearly", periodKey("yearly", lastYear), 500.0)
            targetMissions += TargetMission(newId(), card.program, "This month's target", "monthly", periodKey("monthly", LocalDate.now(ZoneOffset.UTC)), 100.0)
            // The 120 booked points pass the monthly target of 100; the detail later shows them as
            // 120 Points.
            book(card, "topupPoint", "Receipt", 120.0)
        }
        val list = history.requireView().findViewById<View>(R.id.recyclerView)
        waitFor { visibleTexts(list).containsAll(listOf("This month's target", "Last year's target")) }

        // Only the reached target is completed; the past year's fell short.
        history.requireView().findViewById<View>(R.id.statusFilter).performClick()
        var sheet: TeltaFenHistoryFragment.SelectionBottomSheet? = null
        waitFor { (history.childFragmentManager.findFragmentByTag("status") as? TeltaFenHistoryFragment.SelectionBottomSheet).also { sheet = it }?.view != null }
        val options = sheet!!.requireView().findViewById<ListView>(R.id.list)
        // The first status option is picked by clicking the view its adapter builds for position
        // 0; the list should then keep only the reached target.
        options.adapter.getView(0, null, options).performClick()
        waitFor { visibleTexts(list) .let { "This month's target" in it && "Last year's target" !in it } }

        // The click goes to the row, the text view's parent, rather than to the text itself.
        findText(list, "This month's target")!!.let { it.parent as View }.performClick()
        waitFor { (home.currentFragment() as? TeltaFenDetailFragment)?.view?.let { visibleTexts(it).contains("120 Points") } == true }
        assertEquals("This month's target", (home.currentFragment() as TeltaFenDetailFragment).requireView().findViewById<android.widget.TextView>(R.id.missionTitle).text.toString())
    }

    @Test
    fun aYearWithSeveralCyclesLetsTheCycleBePickedAfterAYearWithOne() {
        val (_, history) = openHistory { card, lastYear ->
            targetMissions += TargetMission(newId(), card.program, "This month's target", "monthly", periodKey("monthly", LocalDate.now(ZoneOffset.UTC)), 100.0)
            targetMissions += TargetMission(newId(), card.program, "Last year's target", "yearly", periodKey("yearly", lastYear), 500.0)
            targetMissions += TargetMission(newId(), card.program, "Last year's quarter", "quarterly", periodKey("quarterly", lastYear), 100.0)
        }
        val cycle = history.requireView().findViewById<View>(R.id.cycleFilter)
        // This year has one cycle, so the chip takes no taps.
        waitFor { history.view != null && !cycle.hasOnClickListeners() }

        history.requireView().findViewById<View>(R.id.yearFilter).performClick()
        var sheet: TeltaFenHistoryFragment.SelectionBottomSheet? = null
        waitFor { (history.childFragmentManager.findFragmentByTag("years") as? TeltaFenHistoryFragment.SelectionBottomSheet).also { sheet = it }?.view != null }
        val years = sheet!!.requireView().findViewById<ListView>(R.id.list)
        // Position 1 picks last year, whose yearly and quarterly targets give it two cycles.
        years.adapter.getView(1, null, years).performClick()

        // Last year has two cycles, so the chip opens the cycle picker again.
        waitFor { cycle.isEnabled && cycle.hasOnClickListeners() }
        cycle.performClick()
        // The cycle picker is a sheet found under the tag "cycles".
        waitFor { history.childFragmentManager.findFragmentByTag("cycles")?.view != null }
    }

    @Test
    fun aYearWithSeveralCyclesAndNoneChosenShowsNoError() {
        val (_, history) = openHistory { card, _ ->
            targetMissions += TargetMission(newId(), card.program, "This month's target", "monthly", periodKey("monthly", LocalDate.now(ZoneOffset.UTC)), 100.0)
            // This year then has a monthly and a yearly target, so the cycle chip becomes enabled.
            targetMissions += TargetMission(newId(), card.program, "This year's target", "yearly", periodKey("yearly", LocalDate.now(ZoneOffset.UTC)), 500.0)
        }
        val view = history.requireView()
        waitFor { view.findViewById<View>(R.id.cycleFilter).isEnabled && visibleTexts(view.findViewById(R.id.recyclerView)).contains("This year's target") }
        // With no cycle chosen, the period chip stays disabled and no toast has been shown.
        assertEquals(false, view.findViewById<View>(R.id.periodFilter).isEnabled)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
