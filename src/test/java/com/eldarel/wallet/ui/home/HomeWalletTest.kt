package com.eldarel.wallet.ui.home

import android.widget.TextView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitForStarted
import org.junit.After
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
        assertTrue(texts.containsAll(numbers.map { "membership $it" }))
        assertEquals(2, texts.count { it == "Rewards" })
        val unread = synchronized(server.store) { server.store.notifications.count { !it.read } }
        assertEquals(unread.toString(), home.findViewById<TextView>(R.id.tvCountNotification).text.toString())
    }

    @Test
    fun anOrderLinkTheAppIsOpenedWithOpensTheOrdersTransaction() {
        val (home, _) = openHomeWithCards(server, "walletapp://links.example/order/ORD-1001")

        val opened = home.waitForStarted(TrxDetailActivity::class.java)
        assertEquals("ORD-1001", opened.getStringExtra(TrxDetailActivity.ORDER_NUMBER))
    }
}
