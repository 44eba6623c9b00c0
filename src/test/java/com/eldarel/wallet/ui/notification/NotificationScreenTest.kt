/*
 * Checks the notification inbox against a local WalletServer. Each test signs in, seeds
 * notifications in server.store or makes the server add one, launches the app to MainActivity and
 * opens the notification fragment in the main graph. Rows are tapped through their btCta button,
 * and readOnServer snapshots each notification's read flag by title under the store's lock, so the
 * checks read server state rather than the screen.
 */
package com.eldarel.wallet.ui.notification

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.ui.home.openInMainGraph
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.request.CreateCardRequest
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The inbox screen against the replacement server: it lists the user's notifications, a tap marks
 * the notification read on the server and follows its link, and leaving marks them all read.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationScreenTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Maps each title to its read flag; with a repeated title, associate keeps the last one.
     */
    private fun readOnServer() = synchronized(server.store) { server.store.notifications.associate { it.title to it.read } }

    @Test
    fun listsTheInboxAndATapMarksReadAndFollowsTheLink() {
        signIn(server, "Rina Wijaya")
        synchronized(server.store) {
            val account = server.store.accounts.single()
            // egift/12/34 must open VoucherActivity with ORDER_ID 12 and ORDER_NUMBER 34;
            // transaction/77 must open TrxDetailActivity with TRANSACTION_ID 77.
            server.store.notify(account, "Free latte", "Your voucher is ready", "walletapp://links.example/egift/12/34")
            server.store.notify(account, "Order paid", "Your order is on its way", "walletapp://links.example/transaction/77")
        }
        launchApp().waitForStarted(MainActivity::class.java)

        val (host, inbox) = openInMainGraph(R.id.notificationFragment)
        val screen = host.requireActivity() as AppCompatActivity
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.rvNotification)
        // Newest first; the welcome note from sign-up is below the fold.
        waitFor { list.adapter?.itemCount == 3 && visibleTexts(list).containsAll(listOf("Order paid", "Free latte")) }

        // Searches only the children laid out, so the row must be on screen; the click goes to the
        // row's btCta button, not the row.
        fun tap(title: String) = (0 until list.childCount).map(list::getChildAt)
            .first { title in visibleTexts(it) }.findViewById<View>(R.id.btCta).performClick()

        tap("Free latte")
        val voucher = screen.waitForStarted(VoucherActivity::class.java)
        assertEquals("12", voucher.getStringExtra(VoucherActivity.ORDER_ID))
        assertEquals("34", voucher.getStringExtra(VoucherActivity.ORDER_NUMBER))
        assertEquals("Inbox", voucher.getStringExtra(VoucherActivity.EVENT_CATEGORY))
        waitFor { readOnServer()["Free latte"] == true }
        // Marking is per notification: the other one stays unread.
        assertEquals(false, readOnServer()["Order paid"])

        tap("Order paid")
        val transaction = screen.waitForStarted(TrxDetailActivity::class.java)
        // The default 0 would fail the check if the extra were missing.
        assertEquals(77L, transaction.getLongExtra(TrxDetailActivity.TRANSACTION_ID, 0))
        waitFor { readOnServer()["Order paid"] == true }
        // Welcome stays unread after both taps; only leaving the inbox below may change it.
        assertEquals(false, readOnServer()["Welcome"])

        // A date shows as the server sends it for the row.
        val welcome = synchronized(server.store) { server.store.notifications.first { it.title == "Welcome" } }
        // Formats createdAt in UTC as year-month-day hours:minutes, so a note made at 9:05 UTC
        // ends in 09:05; that exact text must be among the list's visible texts.
        assertTrue(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC).format(welcome.createdAt) in visibleTexts(list))

        // Leaving the inbox marks the rest read.
        screen.supportFragmentManager.beginTransaction().remove(host).commitNow()
        waitFor { readOnServer()["Welcome"] == true }
    }

    @Test
    fun theCardAddedNoteOpensTheCard() {
        signIn(server, "Rina Wijaya")
        val card = synchronized(server.store) { server.store.cards.first() }
        // Calls the app's MerchantWalletApi from Koin directly to add the store's first card
        // before the app launches, so the inbox already has a Card added note.
        runBlocking { GlobalContext.get().get<MerchantWalletApi>().addCard(body = CreateCardRequest(card.number)) }
        launchApp().waitForStarted(MainActivity::class.java)

        val (host, inbox) = openInMainGraph(R.id.notificationFragment)
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.rvNotification)
        waitFor { "Card added" in visibleTexts(list) }
        (0 until list.childCount).map(list::getChildAt).first { "Card added" in visibleTexts(it) }.findViewById<View>(R.id.btCta).performClick()

        // This tap navigates inside the host instead of starting an activity; the top entry must
        // be the card detail with the card's number and its id as a Long wallet_id.
        val entry = host.navController.currentBackStackEntry!!
        assertEquals(R.id.cardDetailFragment, entry.destination.id)
        assertEquals(card.number, entry.arguments?.getString("card_detail"))
        assertEquals(card.id.toLong(), entry.arguments?.getLong("wallet_id"))
    }
}
