package com.eldarel.wallet.ui.home.detail

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.teltafen.CardTeltaFenFragment
import balance.BalanceListFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card detail's balance and missions sections against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CardDetailBalanceTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Taps the home's row of the card and waits for its detail screen. */
    private fun openCardDetail(home: AppCompatActivity, number: String): CardDetailFragment {
        val list = home.findViewById<RecyclerView>(R.id.rvCards)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> visibleTexts(row).any { number in it } }.performClick()
        waitFor { home.currentFragment() is CardDetailFragment }
        return home.currentFragment() as CardDetailFragment
    }

    private fun CardDetailFragment.sectionTexts(section: Class<*>): List<String> =
        childFragmentManager.fragments.firstOrNull { section.isInstance(it) }?.view?.let(::visibleTexts).orEmpty()

    @Test
    fun theCardsPointBalanceIsShownWithTheDateItsPointsExpire() {
        synchronized(server.store) { server.store.cards.first().balance = 250.0 }
        val (home, numbers) = openHomeWithCards(server)

        val detail = openCardDetail(home, numbers[0])

        val yearEnd = "31 Dec ${LocalDate.now(ZoneOffset.UTC).year}"
        waitFor { detail.sectionTexts(BalanceListFragment::class.java).contains("250 expire on $yearEnd") }
        assertTrue(detail.sectionTexts(BalanceListFragment::class.java).containsAll(listOf("Points", "250")))
    }

    @Test
    fun theMissionsOfTheActivePeriodAreListedWithWhatTheCardAchieved() {
        synchronized(server.store) { server.store.cards.first().balance = 40.0 }
        val (home, numbers) = openHomeWithCards(server)

        val detail = openCardDetail(home, numbers[0])

        waitFor { "Earn 100 Points this month" in detail.sectionTexts(CardTeltaFenFragment::class.java) }
        val texts = detail.sectionTexts(CardTeltaFenFragment::class.java)
        assertTrue(texts.toString(), "40 / 100 Points" in texts)
        assertTrue(texts.toString(), "Monthly" in texts)
        assertTrue(texts.toString(), texts.none { "this year" in it })
    }
}
