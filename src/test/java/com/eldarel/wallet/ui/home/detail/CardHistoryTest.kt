/*
 * Books transactions on the server for two cards and opens the first card's History through the
 * detail's buttons fragment. It checks that the list holds only that card's 12 transactions,
 * newest at the top, and that tapping a row opens its detail by id. findText walks the view tree
 * to find the History button by its label.
 */
package com.eldarel.wallet.ui.home.detail

import android.view.View
import com.eldarel.wallet.ui.home.tapCardRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.history2.CardTransactionFragment
import app.ui.reward.CardButtonsFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForSettled
import com.eldarel.wallet.waitForStarted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card detail's History: the card's transactions from the server, page by page, each opening its detail. */
@RunWith(RobolectricTestRunner::class)
class CardHistoryTest {
    /**
     * A fresh server per test instance.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun historyListsTheCardsTransactionsOverTwoPagesAndARowOpensItsDetail() {
        val (home, numbers) = openHomeWithCards(server)
        // A transaction on the other card is booked first. Because the list must hold exactly 12,
        // it also proves that transaction is left out.
        val booked = synchronized(server.store) {
            val card = server.store.cards.first { it.number == numbers[0] }
            server.store.book(server.store.cards.first { it.number == numbers[1] }, "topupPoint", "Other card's visit", 5.0)
            (1..12).map { server.store.book(card, "topupPoint", "Visit $it", it.toDouble()) }
        }
        tapCardRow(home, numbers[0])
        // Waits until the "buttons" child has visible text, so its labels exist before they are
        // searched.
        val buttons = waitForSettled {
            ((home.currentFragment() as? CardDetailFragment)?.childFragmentManager?.findFragmentByTag("buttons") as? CardButtonsFragment)
                ?.takeIf { it.view?.let(::visibleTexts)?.isNotEmpty() == true }
        }
        // The click goes to the label's parent view, not the text itself.
        findText(buttons.requireView(), home.getString(R.string.action_button_history))!!.let { it.parent as View }.performClick()

        var rows: RecyclerView? = null
        waitFor {
            rows = (home.currentFragment() as? CardTransactionFragment)?.view?.findViewById(R.id.recyclerView)
            // Waits until the adapter holds all 12 of this card's transactions.
            rows?.adapter?.itemCount == 12
        }
        // Child 0 is the top row, which holds the last booked transaction, "Visit 12".
        val newest = rows!!.getChildAt(0)
        assertEquals(true, "Visit 12" in visibleTexts(newest))
        newest.performClick()

        val intent = home.waitForStarted(TrxDetailActivity::class.java)
        // The id is passed as a long. A -1 result would mean the extra is missing.
        assertEquals(booked.last().id.toLong(), intent.getLongExtra(TrxDetailActivity.TRANSACTION_ID, -1))
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the label exactly, or
     * null when none does.
     */
    private fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
