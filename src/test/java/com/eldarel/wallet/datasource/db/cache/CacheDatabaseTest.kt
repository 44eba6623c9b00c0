/*
 * Covers the cache Room database: archiving cards and vouchers, open memberships, recent address
 * searches, notification read flags and opening an old file. Its static instance field is cleared
 * before each test and closed afterwards, so each test builds the database on its own application.
 * Most tests take it from Koin and run on an IO thread. Some results are read back with raw SQL
 * where the DAOs give no read method.
 */
package com.eldarel.wallet.datasource.db.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership
import com.eldarel.wallet.datasource.db.cache.entity.AddressEntity
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher
import com.eldarel.wallet.model.TadaCurrency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun forgetInstance() {
        setInstance(null)
    }

    @After
    fun tearDown() {
        setInstance(null)?.close()
        stopKoin()
    }

    @Test
    fun hidingACardArchivesItInsteadOfDeletingIt(): Unit = runBlocking(Dispatchers.IO) {
        val db = GlobalContext.get().get<CacheDatabase>()
        val dao = db.walletDao()
        dao.insertCards(listOf(card(1, "A"), card(2, "B")))
        dao.insertVouchers(listOf(voucher(3)))

        // The card detail screen hides a card by its wallet id; a voucher is hidden in its own table.
        dao.setCardsVisible(listOf(1L), true)
        dao.setVoucherVisibility(listOf(3L), true)
        assertEquals(true, dao.getCardByNumber("A")?.archived)
        assertEquals(false, dao.getCardByNumber("B")?.archived)
        // The voucher's flag is read with raw SQL, 1 meaning archived.
        val voucherArchived = db.openHelper.readableDatabase.query("SELECT archived FROM Voucher WHERE walletId = 3")
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(1, voucherArchived)

        dao.setAllCardsHidden(true)
        // Hiding all cards and then unhiding them leaves card A unarchived again.
        dao.setAllCardsHidden(false)
        assertEquals(false, dao.getCardByNumber("A")?.archived)

        // Ids 2 and 3 are given; card B, wallet id 2, becomes archived.
        dao.hideCards(listOf(2L, 3L), true)
        assertEquals(true, dao.getCardByNumber("B")?.archived)

        // Deleting by wallet ids 1 and 3 removes card A and leaves card B.
        dao.deleteVouchersByIds(listOf(1L, 3L))
        assertEquals(null, dao.getCardByNumber("A"))
        assertEquals("B", dao.getCardByNumber("B")?.number)
    }

    @Test
    fun openMembershipsAreReplacedAndSearched(): Unit = runBlocking(Dispatchers.IO) {
        val dao = GlobalContext.get().get<CacheDatabase>().openMembershipDao()
        dao.insertAll(listOf(membership(1, 1, "Coffee Club"), membership(2, 0, "Book Friends")))
        // The list comes back in the order of the index argument, 0 before 1, not by id or
        // insertion order.
        assertEquals(listOf("Book Friends", "Coffee Club"), dao.observeAll().first()!!.map { it.programName })

        // Clearing first means only the newly inserted membership remains.
        dao.clear()
        dao.insertAll(listOf(membership(3, 0, "Tea Time")))
        assertEquals(listOf(3), dao.observeAll().first()!!.map { it.id })
    }

    @Test
    fun recentAddressSearchesComeBackNewestFirst(): Unit = runBlocking {
        val dao = CacheDatabase.getDatabase(context).notificationDao()
        dao.insertItem(AddressEntity("p1", "Home", "Jl. Satu", 1L))
        dao.insertItem(AddressEntity("p2", "Office", "Jl. Dua", 2L))
        // Re-inserting p1 with the larger last value replaces its row and moves it ahead, so p1
        // precedes p2.
        dao.insertItem(AddressEntity("p1", "Home", "Jl. Satu", 3L))
        assertEquals(listOf("p1", "p2"), dao.getAllItems().map { it.id })
    }

    @Test
    fun readingNotificationsMarksTheirRows(): Unit = runBlocking(Dispatchers.IO) {
        val db = GlobalContext.get().get<CacheDatabase>()
        val dao = db.receiptDao()
        dao.insertAll(listOf(notification("a"), notification("b"), notification("c")))
        // Marking b alone leaves a and c unread; marking all then sets the flag on all three.
        dao.markAsRead("b")
        assertEquals(listOf("b"), readIds(db))
        dao.markAllAsRead()
        assertEquals(listOf("a", "b", "c"), readIds(db))
    }

    @Test
    fun anOldVersionOpensAtTheCurrentSchema(): Unit = runBlocking(Dispatchers.IO) {
        // Writes a version 11 file holding only an Evoucher table, so opening it must reach the
        // current schema.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tada_cache_encrypted.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE Evoucher (number TEXT NOT NULL, mId TEXT NOT NULL, PRIMARY KEY(number, mId))")
            it.version = 11
        }
        val db = CacheDatabase.getDatabase(context)
        db.walletDao().insertCards(listOf(card(9, "Z")))
        // The current cache schema is version 89, and an insert into it works.
        assertEquals(89, db.openHelper.readableDatabase.version)
    }

    /**
     * The wallet id fills the first three arguments and the number is the lookup key
     * getCardByNumber uses.
     */
    private fun card(walletId: Long, number: String) = Card(
        walletId.toInt(), walletId, walletId, number, false, null, true, true, true, null, null, false, null,
        TadaCurrency(10.0, "10"), false, null, null, null, null, null, null
    )

    private fun voucher(walletId: Long) = Voucher(
        0, walletId, walletId, "V$walletId", "m", null, null, null, null, null, null, null, null, null, null, null, false, null
    )

    private fun membership(id: Int, index: Int, name: String) = OpenMembership(
        id, "ID", 1, "Food", null, false, false, null, null, name, null, null, null, null, index, null, null
    )

    private fun notification(id: String) =
        NotificationEntity(id, "t", "body", null, null, null, null, 1, false, null, "2024-01-01", 1)

    private fun readIds(db: CacheDatabase) =
        db.query("SELECT id FROM Notification WHERE isRead = 1 ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /**
     * Swaps the static instance by reflection and returns the previous value for closing.
     */
    private fun setInstance(db: CacheDatabase?): CacheDatabase? =
        CacheDatabase::class.java.getDeclaredField("instance").run {
            isAccessible = true
            (get(null) as CacheDatabase?).also { set(null, db) }
        }
}
