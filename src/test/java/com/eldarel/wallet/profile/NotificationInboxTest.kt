/*
 * Exercises NotificationViewModel against the local server: its paged LiveData of
 * NotificationEntity rows, the call that marks one row read and the call that marks all of them.
 * Notifications are created in the server's store after sign-in. Read flags are compared between
 * the paged rows and the store's notifications by title. The second test clears the server's
 * notifications and reads the cache database directly, showing that a refused read leaves the
 * cached row's isRead at 0.
 */
package com.eldarel.wallet.profile

import com.eldarel.wallet.closeApp
import androidx.paging.PagedList
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity
import com.eldarel.wallet.startServer
import com.eldarel.wallet.waitFor
import notification.NotificationViewModel
import org.junit.After
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The inbox's view model as the inbox and the home screen share it: pages of the user's
 * notifications from the server, one marked read on tap, all marked read on leaving.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationInboxTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Maps each title to its read flag; titles must be distinct, or a later notification
     * overwrites an earlier one in the map.
     */
    private fun serverReadStates() = synchronized(server.store) { server.store.notifications.associate { it.title to it.read } }

    @Test
    fun pagesTheInboxAndMarksReadOnTapAndOnLeaving() {
        signIn(server, "Rina Wijaya")
        synchronized(server.store) {
            val account = server.store.accounts.single()
            (1..11).forEach { server.store.notify(account, "Offer $it", "Double points, week $it") }
        }
        val viewModel = GlobalContext.get().get<NotificationViewModel>()
        var rows: PagedList<NotificationEntity>? = null
        // observeForever keeps the paged list loading with no lifecycle owner, and every new
        // PagedList replaces rows.
        viewModel.pagedNotifications.observeForever { rows = it }

        // The welcome note and eleven offers: the first page of ten, then the rest as the list reaches its end.
        waitFor { rows?.size == 10 }
        // Compared as sets so order within the page does not matter; the welcome note and Offer 1
        // are the two left out of the first ten.
        assertEquals((2..11).map { "Offer $it" }.toSet(), rows!!.map { it!!.title }.toSet())
        // Index 9 is the last loaded row, so loading around it asks the list for the next page.
        rows!!.loadAround(9)
        waitFor { rows?.size == 12 }
        assertEquals(setOf("Offer 1", "Welcome"), rows!!.takeLast(2).map { it!!.title }.toSet())

        viewModel.readNotification(rows!!.first { it!!.title == "Offer 11" }!!)
        // Each check looks the row up again in rows, because marking it read may deliver a new
        // list.
        waitFor { rows!!.first { it!!.title == "Offer 11" }!!.isRead }
        assertEquals(true, serverReadStates()["Offer 11"])
        assertEquals(false, serverReadStates()["Offer 10"])

        viewModel.readAllNotification()
        waitFor { rows!!.all { it?.isRead == true } }
        // All eleven offers and the welcome note must be read, so the set of server flags
        // collapses to true alone.
        assertEquals(setOf(true), serverReadStates().values.toSet())
    }

    @Test
    fun aNotificationTheServerRefusesToMarkStaysUnread() {
        signIn(server, "Rina Wijaya")
        val viewModel = GlobalContext.get().get<NotificationViewModel>()
        var rows: PagedList<NotificationEntity>? = null
        viewModel.pagedNotifications.observeForever { rows = it }
        // Only the welcome notification exists right after sign-in.
        waitFor { rows?.size == 1 }
        synchronized(server.store) { server.store.notifications.clear() }

        val row = rows!![0]!!
        // readNotification returns a Job; joining it makes the database read below happen after
        // the request has ended.
        runBlocking { viewModel.readNotification(row).join() }
        // The query runs on Dispatchers.IO because Room rejects queries on the main thread unless
        // told otherwise.
        val stored = runBlocking(Dispatchers.IO) {
            GlobalContext.get().get<CacheDatabase>().query("SELECT isRead FROM Notification WHERE id = ?", arrayOf(row.id))
                .use { it.moveToFirst(); it.getInt(0) }
        }
        // SQLite stores the boolean as 0 or 1, so 0 means the cached row is still unread.
        assertEquals(0, stored)
    }
}
