/*
 * Checks the transaction detail activity for an order link and a transaction link, and the rating
 * of a transaction. openDetail signs in and makes the first card the account's active card with
 * 1000 points. It lets the test add records and return a link, then launches the app with that
 * link. It builds the main activity from the launch, waits for home, and builds the detail
 * activity that home starts from the link. The tests then read the detail's visible texts or, for
 * the rating, the stored transaction.
 */
package com.eldarel.wallet.ui.home.detail.transactions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.widget.LayoutTransactionRating
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.home.HomeWalletFragment
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import com.willy.ratingbar.BaseRatingBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Card
import server.Order
import server.OrderLine

/** The transaction detail screen, opened from the links home handles, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Signs in holding a card with points, lets [setUp] add to the server's state, then opens the link from home. */
    private fun openDetail(setUp: (Card) -> String): AppCompatActivity {
        signIn(server, "Ann")
        // setUp runs under the store's lock, and what it returns is the link the app is launched
        // with.
        val link = synchronized(server.store) {
            val card = server.store.cards.first()
            card.ownerId = server.store.accounts.single().id
            card.status = "active"
            card.balance = 1000.0
            setUp(card)
        }
        // Robolectric only records the activity the launch starts, so MainActivity is built from
        // that intent by hand.
        val main = Robolectric.buildActivity(MainActivity::class.java, launchApp(link).waitForStarted(MainActivity::class.java)).setup().get()
        waitFor(30_000) { main.currentFragment() is HomeWalletFragment }
        // Home handles the link by starting the detail, whose intent is taken from main's started
        // activities.
        val detail = Robolectric.buildActivity(TrxDetailActivity::class.java, main.waitForStarted(TrxDetailActivity::class.java)).setup().get()
        // Waits until the title shows text, which marks the detail as loaded.
        waitFor { detail.findViewById<View>(R.id.tvTitle)?.let { visibleTexts(it).isNotEmpty() } == true }
        return detail
    }

    @Test
    fun anOrderLinkShowsTheOrdersItemsAmountsStatusAndStore() {
        var order: Order? = null
        val detail = openDetail { card ->
            val store = server.store
            val bag = store.items.first { it.program == card.program && it.name == "Tote bag" }
            // Two bags are booked as a redemption of minus twice the bag's price.
            val trx = store.book(card, "redemption", bag.name, -bag.price * 2)
            order = Order(store.newId(), store.accounts.single(), card, listOf(OrderLine(bag, 2)), trx).also { store.orders += it }
            "walletapp://links.example/order/${order!!.orderNo}"
        }

        waitFor { "Tote bag" in visibleTexts(detail.window.decorView) }
        val texts = visibleTexts(detail.window.decorView)
        // The expected 400 pts per item and 800 pts in total give a bag price of 400 in the seeded
        // store.
        assertTrue(texts.containsAll(listOf(order!!.card.program.name, order!!.orderNo, "Qty: 2", "400 pts", "800 pts", "completed")))
        // The order's time is shown formatted, not as the server's timestamp.
        val date = detail.findViewById<TextView>(R.id.tvDate)
        assertTrue(date.isShown)
        assertNotEquals(order!!.createdAt, date.text.toString())
    }

    @Test
    fun aTransactionLinkShowsItsPointsAndBalance() {
        var number = ""
        val detail = openDetail { card ->
            val trx = server.store.book(card, "topupPoint", "Receipt 42 at Central Store", 25.0)
            number = trx.trxNo
            "walletapp://links.example/transaction/${trx.id}"
        }

        val texts = visibleTexts(detail.window.decorView)
        // 1,025 is the 1000 points set in openDetail plus the 25 booked here, shown with a
        // grouping comma. texts.toString() is the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("Receipt 42 at Central Store", number, "+25 ${server.store.cards.first().program.pointName}", "1,025 ${server.store.cards.first().program.pointName}")))
    }

    @Test
    fun ratingATransactionKeepsTheRatingOnTheServer() {
        var trxId = 0
        val detail = openDetail { card ->
            val trx = server.store.book(card, "topupPoint", "Receipt 7 at Harbour Store", 10.0)
            trxId = trx.id
            "walletapp://links.example/transaction/${trx.id}"
        }

        val rating = detail.window.decorView.findRating()!!
        // Submit starts disabled until a rating is chosen.
        assertFalse(rating.findViewById<View>(R.id.btnSubmit).isEnabled)
        rating.findViewById<BaseRatingBar>(R.id.ratingBar).rating = 4f
        rating.findViewById<View>(R.id.btnSubmit).performClick()

        // The stored rating is checked first. After that the submit button is expected to hide
        // while the bar keeps the 4.
        waitFor { synchronized(server.store) { server.store.transactions.first { it.id == trxId }.rating } == 4 }
        waitFor { detail.window.decorView.findRating()?.findViewById<View>(R.id.btnSubmit)?.isShown == false }
        assertEquals(4f, detail.window.decorView.findRating()!!.findViewById<BaseRatingBar>(R.id.ratingBar).rating)
    }

    /**
     * Depth-first search of the view tree for the first LayoutTransactionRating, or null if there
     * is none.
     */
    private fun View.findRating(): LayoutTransactionRating? = when (this) {
        is LayoutTransactionRating -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findRating() }
        else -> null
    }
}
