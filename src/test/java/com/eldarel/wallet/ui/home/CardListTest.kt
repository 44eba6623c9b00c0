/*
 * Opens the home with two cards owned by the signed-in user, acts on the card list, then checks
 * both the visible rows and the server's store. One test hides a card through its popup menu and a
 * confirmation dialog; the other takes a card away from the user on the server and fires the
 * refresh listener.
 */
package com.eldarel.wallet.ui.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The home's card list page: each card's popup menu against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class CardListTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Opens the popup of the card row showing the number and picks the entry with the title. */
    private fun pickFromCardMenu(list: RecyclerView, number: String, title: String) {
        // A row is found by its visible text; first throws when no row shows the number.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { row -> visibleTexts(row).any { number in it } }
        pickPopupEntry(row.findViewById(R.id.optionButton), title)
    }

    @Test
    fun hidingACardFromItsMenuMovesItOutOfTheListAndToTheServersHiddenGroup() {
        val (home, numbers) = openHomeWithCards(server)
        val list = home.findViewById<RecyclerView>(R.id.rvCards)

        pickFromCardMenu(list, numbers[0], home.getString(R.string.button_hide_card))
        val dialog = ShadowDialog.getLatestDialog()
        // The positive button of the latest dialog confirms hiding.
        dialog.findViewById<TextView>(R.id.bPositive).performClick()

        waitFor { visibleTexts(list).none { numbers[0] in it } }
        // The store is read under its lock, as in every other access in these tests; the first
        // card's group is now "hide" and the second's stays "default".
        assertEquals(listOf("hide", "default"), synchronized(server.store) { server.store.cards.take(2).map { it.group } })
        assertFalse(visibleTexts(list).none { numbers[1] in it })
    }

    @Test
    fun pullToRefreshDropsACardTheServerNoLongerHoldsForTheUser() {
        val (home, numbers) = openHomeWithCards(server)
        val list = home.findViewById<RecyclerView>(R.id.rvCards)
        // Clearing ownerId takes the card away from the user on the server only.
        synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.ownerId = null }

        home.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let { swipe ->
            swipe.javaClass.getDeclaredField("mListener").run { isAccessible = true; (get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        }

        waitFor { visibleTexts(list).none { numbers[0] in it } }
        assertFalse(visibleTexts(list).none { numbers[1] in it })
    }
}
