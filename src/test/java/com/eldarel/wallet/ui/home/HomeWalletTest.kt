/*
 * Checks the wallet home after sign-in: the listed cards and their readable colours, the unread
 * inbox count, search, the voucher list, an order deep link and the reward pop-up. Most tests
 * start from openHomeWithCards, which gives two owned cards; the others seed the server store or
 * the app database before the home opens.
 */
package com.eldarel.wallet.ui.home

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.ui.home.evoucher.WalletVoucherListFragment
import com.eldarel.wallet.ui.home.search.SearchCardFragment
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import org.junit.After
import app.push.NotificationBroadcast
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.ui.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The wallet home after sign-in, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class HomeWalletTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun homeListsTheUsersCardsAndCountsTheUnreadInbox() {
        val (home, numbers) = openHomeWithCards(server)

        val texts = visibleTexts(home.window.decorView)
        // Each owned card's row shows "membership" followed by its number, and the text "Rewards"
        // appears twice.
        assertTrue(texts.containsAll(numbers.map { "membership $it" }))
        assertEquals(2, texts.count { it == "Rewards" })
        // A card without colours of its own keeps its white texts readable on the placeholder face.
        val row = home.findViewById<RecyclerView>(R.id.rvCards).getChildAt(0)
        val title = row.findViewById<TextView>(R.id.tvTitle).currentTextColor
        // Each colour of the card face's gradient must reach a contrast of at least 4.5 against
        // the title colour, the WCAG level for normal text.
        assertTrue((row.findViewById<View>(R.id.cardView).background as GradientDrawable).colors!!.all { ColorUtils.calculateContrast(title, it) >= 4.5 })
        // The expected count is taken from the server's notifications that are not read.
        val unread = synchronized(server.store) { server.store.notifications.count { !it.read } }
        // The inbox count loads on its own, after the cards.
        waitFor { home.findViewById<TextView>(R.id.tvCountNotification).text.toString() == unread.toString() }
    }

    @Test
    fun searchListsTheCardsHoldingTheTermAndOpensOne() {
        val (home, numbers) = openHomeWithCards(server)

        home.findViewById<View>(R.id.llSearch).performClick()
        waitFor { home.currentFragment() is SearchCardFragment }
        val field = home.findViewById<EditText>(R.id.etSearch)
        // The term is the last six digits of the second card's number, and only one result is
        // expected.
        field.setText(numbers[1].takeLast(6))
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = home.findViewById<RecyclerView>(R.id.rvItems)
        waitFor { results.adapter!!.itemCount == 1 }
        waitFor { visibleTexts(results).any { numbers[1] in it } }
        assertTrue(visibleTexts(results).none { numbers[0] in it })

        results.getChildAt(0).performClick()
        waitFor { home.currentFragment() is CardDetailFragment }
        // The detail screen gets the card number in its "card_detail" argument.
        assertEquals(numbers[1], home.currentFragment()!!.requireArguments().getString("card_detail"))
    }

    @Test
    fun myVouchersListsTheWalletsVouchersAndOpensOne() {
        val voucher = synchronized(server.store) {
            // The voucher is issued on the first card before the home opens, so the list loads it
            // from the start.
            server.store.issueVoucher(server.store.cards.first(), "Free drink")
        }
        val (home, _) = openHomeWithCards(server)

        home.findViewById<View>(R.id.btMyVoucher).performClick()
        waitFor { home.currentFragment() is WalletVoucherListFragment }
        val rows = home.findViewById<RecyclerView>(R.id.rvItems)
        waitFor { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val opened = home.waitForStarted(VoucherActivity::class.java)
        // The voucher screen is opened with the voucher's number in its ORDER_NUMBER extra.
        assertEquals(voucher.number, opened.getStringExtra(VoucherActivity.ORDER_NUMBER))
    }

    @Test
    fun anOrderLinkTheAppIsOpenedWithOpensTheOrdersTransaction() {
        // The link is handed to launchApp, and the transaction screen gets the order number from
        // the link's last segment.
        val (home, _) = openHomeWithCards(server, "walletapp://links.example/order/ORD-1001")

        val opened = home.waitForStarted(TrxDetailActivity::class.java)
        assertEquals("ORD-1001", opened.getStringExtra(TrxDetailActivity.ORDER_NUMBER))
    }

    @Test
    fun anUnreadRewardOpensTheCongratulationsPopUp() {
        val app = signIn(server, "Ann")
        // The reward notification is inserted straight into the app database, unread, with no push
        // involved.
        runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(app).notificationDao().insert(NotificationBroadcast(title = "Welcome", message = "50 points", type = "REWARD_SINGLE_SIGN_UP")) }
        // The intent the launch started is used to build a MainActivity that the test can drive.
        val home = Robolectric.buildActivity(MainActivity::class.java, launchApp().waitForStarted(MainActivity::class.java)).setup().get()

        // The pop-up is found by its "confirmation" tag in the current fragment's child fragment
        // manager.
        waitFor(30_000) { home.currentFragment()?.childFragmentManager?.findFragmentByTag("confirmation")?.view != null }
        val popUp = home.currentFragment()!!.childFragmentManager.findFragmentByTag("confirmation")!!.requireView()
        assertEquals("CONGRATULATIONS!", popUp.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
