/*
 * Robolectric tests read the card detail's child sections (BalanceListFragment,
 * CardTeltaFenFragment and DistributionFragment) through the visible texts of each section
 * fragment. The server store is seeded before home opens, so the detail loads the prepared state.
 * Waits poll sectionTexts until the expected line appears, and assertions follow. openBalanceOf250
 * is shared by the two balance tests and leaves the detail open with the 250 points shown.
 */
package com.eldarel.wallet.ui.home.detail

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.eldarel.wallet.ui.home.openCardDetail
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.distribution.DistributionFragment
import app.teltafen.CardTeltaFenFragment
import balance.BalanceListFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The card detail's balance, missions and distribution sections against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CardDetailBalanceTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Gives an empty list while the section is unattached or has no view, so polling doesn't
     * throw.
     */
    private fun CardDetailFragment.sectionTexts(section: Class<*>): List<String> =
        childFragmentManager.fragments.firstOrNull { section.isInstance(it) }?.view?.let(::visibleTexts).orEmpty()

    @Test
    fun theCardsPointBalanceIsShownWithTheDateItsPointsExpire() {
        val detail = openBalanceOf250()
        assertTrue(detail.sectionTexts(BalanceListFragment::class.java).containsAll(listOf("Points", "250")))
    }

    /** Gives the first card 250 points and opens its detail once the balance shows them with their expiry. */
    private fun openBalanceOf250(): CardDetailFragment {
        // The balance is set before home opens, so the first load of the detail already holds 250
        // points.
        synchronized(server.store) { server.store.cards.first().balance = 250.0 }
        val (home, numbers) = openHomeWithCards(server)
        val detail = openCardDetail(home, numbers[0])
        // The detail is returned only after the expiry line shows, so callers can check the
        // section or tap it.
        waitFor { detail.sectionTexts(BalanceListFragment::class.java).contains("250 expire on ${yearEnd()}") }
        return detail
    }

    /** The points expire at the year's end (UTC), shown as the device's local date. */
    private fun yearEnd() = ZonedDateTime.of(LocalDate.now(ZoneOffset.UTC).year, 12, 31, 23, 59, 59, 0, ZoneOffset.UTC)
        .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    @Test
    fun aBalanceThatHasNotExpiredOpensWithItsExpiryOutOfTheExpiredRed() {
        val detail = openBalanceOf250()
        val balances = detail.childFragmentManager.fragments.first { it is BalanceListFragment }.requireView()
        // Tapping the first balance row opens a dialog whose textViewOverview carries styled text.
        balances.findViewById<RecyclerView>(R.id.rvBalances).getChildAt(0).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewOverview) != null }
        val overview = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewOverview).text as Spanned
        assertEquals("250 expire on ${yearEnd()}", overview.toString())
        // No ForegroundColorSpan anywhere in the text means no part of the expiry is colored.
        assertTrue(overview.getSpans(0, overview.length, ForegroundColorSpan::class.java).isEmpty())
    }

    @Test
    fun theMissionsOfTheActivePeriodAreListedWithWhatTheCardAchieved() {
        // Forty points are booked to the first card as a "topupPoint" purchase, which the missions
        // count as progress.
        synchronized(server.store) { server.store.run { book(cards.first(), "topupPoint", "Purchase", 40.0) } }
        val (home, numbers) = openHomeWithCards(server)

        val detail = openCardDetail(home, numbers[0])

        waitFor { "Earn 100 Points this month" in detail.sectionTexts(CardTeltaFenFragment::class.java) }
        val texts = detail.sectionTexts(CardTeltaFenFragment::class.java)
        // The texts are passed as the failure message, so a failing check prints what the section
        // showed.
        assertTrue(texts.toString(), "40 / 100 Points" in texts)
        assertTrue(texts.toString(), "Monthly" in texts)
        // The default period shows only monthly missions, so no yearly one appears.
        assertTrue(texts.toString(), texts.none { "this year" in it })

        // Another cycle from the selector lists that cycle's missions.
        detail.requireView().findViewById<View>(R.id.bSelectPeriod).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        val choices = sheet.findViewById<RadioGroup>(R.id.rgCycles)
        (0 until choices.childCount).map { choices.getChildAt(it) as RadioButton }.first { it.text == "Yearly" }.performClick()
        waitFor { "Earn 1000 Points this year" in detail.sectionTexts(CardTeltaFenFragment::class.java) }
        // The same 40 points count towards the yearly goal, and 1,000 is shown with a grouping
        // comma.
        assertTrue("40 / 1,000 Points" in detail.sectionTexts(CardTeltaFenFragment::class.java))
    }

    @Test
    fun theProgramsDistributionChannelsAreListed() {
        val (home, numbers) = openHomeWithCards(server)

        val detail = openCardDetail(home, numbers[0])

        // The section fills in asynchronously, so the wait is for one channel name before the
        // heading and the other channel are checked.
        waitFor { "North Distribution" in detail.sectionTexts(DistributionFragment::class.java) }
        assertTrue(detail.sectionTexts(DistributionFragment::class.java).containsAll(listOf("Distribution channels", "South Distribution")))
    }
}
