/*
 * Checks what the card detail's level and voucher sections show when a card is opened from the
 * home list against a local test server. Each test first edits the server's store while holding
 * its lock, then opens the detail, then polls the detail's child fragments until the expected text
 * appears. The level-up test also delivers a push. It checks that the matching dialog shows once
 * and that the app's stored LEVEL_UP notification row ends up marked read.
 */
package com.eldarel.wallet.ui.home.detail

import android.os.Bundle
import com.eldarel.wallet.ui.home.openCardDetail
import android.view.View
import app.level.ui.LevelFragment
import app.voucher2.VoucherListFragment
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.ui.home.openHomeWithCards
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** The card detail's level and voucher sections, from the home's card list against the server. */
@RunWith(RobolectricTestRunner::class)
class CardDetailLevelTest {
    /**
     * JUnit creates a new test-class instance for each test, so each test starts its own server
     * with an empty store.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Puts all visible texts on separate lines in one string, so a single `in` check can search
     * across every text. A failed assert then prints all of them as its message.
     */
    private fun texts(view: View) = visibleTexts(view).joinToString("\n")

    @Test
    fun theLevelSectionShowsTheServersLevelAndALevelUpOnce() {
        val (home, numbers) = openHomeWithCards(server)
        // Runs before the detail is opened, so the detail's first load already sees the card at
        // 700 points.
        synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.balance = 700.0 }
        // The test later finds the dialog by the modal message set here, so this text and the
        // lookup must stay in step.
        val bundle = Bundle().apply {
            putString(PushMessage.EXTRA_TITLE, "Level up")
            putString("LevelUpModalMessage", "You reached Gold")
        }
        // Delivered from a worker thread and joined, so the push is fully handled before the card
        // detail opens.
        thread { UAirship.shared().pushManager.deliverPush(PushMessage(bundle), true) }.join()

        val detail = openCardDetail(home, numbers[0])
        var level: View? = null
        // On each try, `also` stores either the LevelFragment's view (once it shows "Gold") or
        // null. When the wait ends, `level` holds the matching view.
        waitFor { detail.childFragmentManager.fragments.firstOrNull { it is LevelFragment }?.view?.takeIf { "Gold" in texts(it) }.also { level = it } != null }
        val shown = texts(level!!)
        // The tiers below and above the current one are shown next to it.
        assertTrue(shown, "Silver" in shown && "Platinum" in shown)
        // Gold (500) reached with 700 points: 800 more reach Platinum (1500); Gold is kept at 400.
        assertTrue(shown, "Collect 800 more points" in shown && "to reach Platinum" in shown)
        // 700 points is already past the 400 that keeps Gold, so the keep message asks for 0 more.
        assertTrue(shown, "Collect 0 more points" in shown && "to keep Gold" in shown)

        // Written as a lambda so each call re-reads the dialogs shown so far and keeps only those
        // whose window text contains the push's message.
        val levelUp = { ShadowDialog.getShownDialogs().filter { "You reached Gold" in texts(it.window!!.decorView) } }
        waitFor { levelUp().isNotEmpty() }
        // Polls until the LEVEL_UP row's isRead column is 1. The query runs on an IO dispatcher
        // thread instead of the test's own thread.
        waitFor {
            runBlocking(Dispatchers.IO) {
                AppDatabase.getDatabase(home).query("SELECT isRead FROM NotificationBroadcast WHERE type = 'LEVEL_UP'", null)
                    .use { it.moveToFirst(); it.getInt(0) }
            } == 1
        }
        // Counted after the row is marked read: exactly one dialog with the message must have been
        // shown.
        assertEquals(1, levelUp().size)
    }

    @Test
    fun atTheLastLevelPointsAboveItsThresholdKeepIt() {
        val (home, numbers) = openHomeWithCards(server)
        // 1600 points is past the 1500 needed to reach Platinum, so the card is at the last tier
        // and no higher tier is offered.
        synchronized(server.store) { server.store.cards.first { it.number == numbers[0] }.balance = 1600.0 }

        val detail = openCardDetail(home, numbers[0])
        var level: View? = null
        // Waits for the keep message itself, because at the last tier there is no "reach" line to
        // wait for.
        waitFor { detail.childFragmentManager.fragments.firstOrNull { it is LevelFragment }?.view?.takeIf { "keep Platinum" in texts(it) }.also { level = it } != null }
        // Platinum is kept at 1200 points, which 1600 points already pass.
        val shown = texts(level!!)
        assertTrue(shown, "You keep Platinum for the next period" in shown)
    }

    @Test
    fun theVoucherSectionListsTheCardsVouchersAndATapOpensThem() {
        val (home, numbers) = openHomeWithCards(server)
        // Issued under the store's lock before the detail opens. The returned voucher's number is
        // what the opened screen must receive.
        val voucher = synchronized(server.store) { server.store.issueVoucher(server.store.cards.first { it.number == numbers[0] }, "Free drink") }

        val detail = openCardDetail(home, numbers[0])
        var section: View? = null
        waitFor { detail.childFragmentManager.fragments.firstOrNull { it is VoucherListFragment }?.view?.takeIf { "Free drink" in texts(it) }.also { section = it } != null }
        // The click goes to the section's own root view, not to a row inside its list.
        section!!.performClick()
        // Returns the intent the home used to start VoucherActivity.
        val intent = home.waitForStarted(VoucherActivity::class.java)
        // The ORDER_NUMBER extra carries the voucher's number.
        assertEquals(voucher.number, intent.getStringExtra(VoucherActivity.ORDER_NUMBER))
    }
}
