/*
 * Delivers pushes through Airship's push manager on a worker thread, then checks what the app's
 * handler left behind: rows in the app database's NotificationBroadcast table,
 * NotificationBroadcast events on RxBus, the used flag of stored e-vouchers, an Evoucher row in
 * the cache database and the FORCE_REFRESH preference. Each test seeds an e-voucher as serialized
 * JSON, subscribes to the bus before any delivery so that every posted event is collected in
 * order, and uses waitFor for the effects that land after delivery returns. Every test method
 * builds a new instance, so each one gets its own server, and tearDown closes the app before
 * stopping that server.
 */
package com.eldarel.wallet.push

import android.os.Bundle
import app.push.NotificationBroadcast
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.launchApp
import com.eldarel.wallet.profile.signIn
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import common.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/**
 * Pushes as Airship hands them to the app's registered handler: a reward modal is kept for the
 * inbox, an e-voucher link marks the stored e-voucher used, and every push asks for a refresh.
 */
@RunWith(RobolectricTestRunner::class)
class PushHandlingTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /** Delivers a push off the main thread, as Airship's push service does. */
    private fun deliver(vararg extras: Pair<String, String>) {
        // Each pair becomes a string extra; a repeated key keeps only its last value, since
        // Bundle.putString overwrites.
        val bundle = Bundle().apply { extras.forEach { (key, value) -> putString(key, value) } }
        // join blocks the test until deliverPush returns, so anything the handler does
        // synchronously can be asserted straight after this call.
        thread { UAirship.shared().pushManager.deliverPush(PushMessage(bundle), true) }.join()
    }

    /**
     * Runs a database call on the IO dispatcher and blocks for its result, keeping the query off
     * the test's own thread.
     */
    private fun <T> onDisk(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Only the number and mId vary between tests; the other arguments are positional, in
     * CachedVoucher's constructor order, so a change to that constructor shifts them.
     */
    private fun voucher(number: String, mId: String) = CachedVoucher(
        number, "7001", mId, "Kopi", "Free latte", "Kopi Club", null, null, null, null, false, "active",
        true, true, null, false, null, null, 5, 9, null, "2027-01-31", false, null, null
    )

    @Test
    fun aPushIsStoredOrMarksItsEVoucherUsedAndAsksForARefresh() {
        val app = signIn(server, "Rina Wijaya")
        launchApp().waitForStarted(MainActivity::class.java)
        val appDb = AppDatabase.getDatabase(app)
        val content = Json.encodeToString(CachedVoucher.serializer(), voucher("34", "12"))
        // The stored row has mId 12 and number 34, the two segments the "egift/12/34" link below
        // carries.
        onDisk { appDb.evoucherDao().insert(Item(12, "34", content)) }
        val posted = mutableListOf<NotificationBroadcast>()
        RxBus.listen(NotificationBroadcast::class.java).subscribe { posted += it }

        // A title, a LevelUpModalMessage and a deep link under the "^d" action: the push is
        // expected to be kept with type LEVEL_UP and the link as its deeplink.
        deliver(
            PushMessage.EXTRA_TITLE to "Level up",
            "LevelUpModalMessage" to "You reached Gold",
            PushMessage.EXTRA_ACTIONS to """{"^d": "card/7001/detail"}"""
        )
        // moveToFirst reads one row only; the count check after the second push shows there is
        // exactly one.
        val stored = onDisk { appDb.query("SELECT title, message, type, deeplink FROM NotificationBroadcast", null).use {
            it.moveToFirst(); listOf(it.getString(0), it.getString(1), it.getString(2), it.getString(3)) } }
        assertEquals(listOf("Level up", "You reached Gold", "LEVEL_UP", "card/7001/detail"), stored)
        assertEquals("LEVEL_UP", posted.single().type)
        assertTrue(app.preferences.getBoolean(PreferenceKeys.FORCE_REFRESH.toString(), false))

        // Clearing the preferences makes the later FORCE_REFRESH check prove that the second push
        // set the flag again; commit writes before returning.
        app.preferences.edit().clear().commit()
        deliver(PushMessage.EXTRA_ALERT to "Your voucher was used", PushMessage.EXTRA_ACTIONS to """{"^d": "egift/12/34"}""")
        // The lookup with "12" and "34" matches the link's segments after "egift"; marking the
        // voucher used happens after delivery returns, hence the wait.
        waitFor { onDisk { appDb.evoucherDao().findByIdAndNumber("12", "34")!!.isUsed } }
        val cached = CacheDatabase.getDatabase(app)
        waitFor { onDisk { cached.query("SELECT mId FROM Evoucher WHERE number = ?", arrayOf("34")).use { it.count == 1 } } }
        // A plain push is posted on the bus but not kept for the inbox.
        assertEquals(listOf("LEVEL_UP", "EGIFT"), posted.map { it.type })
        // One row: the level-up push was kept and the e-gift push was not.
        assertEquals(1, onDisk { appDb.query("SELECT COUNT(*) FROM NotificationBroadcast", null).use { it.moveToFirst(); it.getInt(0) } })
        assertTrue(app.preferences.getBoolean(PreferenceKeys.FORCE_REFRESH.toString(), false))
    }

    @Test
    fun aRatingPromptIsOnlyPostedAndACardLinkMarksTheCardsEntryUsed() {
        val app = signIn(server, "Rina Wijaya")
        val appDb = AppDatabase.getDatabase(app)
        val content = Json.encodeToString(CachedVoucher.serializer(), voucher("7001", "3"))
        // The card number 7001 is both the stored row's number and the middle segment of the card
        // link delivered below.
        onDisk { appDb.evoucherDao().insert(Item(3, "7001", content)) }
        val posted = mutableListOf<NotificationBroadcast>()
        RxBus.listen(NotificationBroadcast::class.java).subscribe { posted += it }

        // The rating key wins over the link: the prompt is posted with its data, and not kept.
        deliver("StoreRating" to """{"storeId": 8}""", PushMessage.EXTRA_ACTIONS to """{"^d": "card/7001/detail"}""")
        // single with a predicate fails unless exactly one rating event was posted.
        assertEquals("""{"storeId": 8}""", posted.single { it.type == "SHOW_TRANSACTION_RATING" }.jsonData)

        // The card's number is the link's second-to-last segment.
        deliver(PushMessage.EXTRA_ACTIONS to """{"^d": "card/7001/detail"}""")
        waitFor { onDisk { appDb.evoucherDao().findByNumber("7001")!!.isUsed } }
        assertEquals(listOf("SHOW_TRANSACTION_RATING", "CARD"), posted.map { it.type })
        // Neither the rating prompt nor the card push left a row in the inbox table.
        assertEquals(0, onDisk { appDb.query("SELECT COUNT(*) FROM NotificationBroadcast", null).use { it.moveToFirst(); it.getInt(0) } })
    }
}
