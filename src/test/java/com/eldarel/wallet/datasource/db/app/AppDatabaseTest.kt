/*
 * Exercises the app Room database's user and inbox DAOs and its upgrade from a version 2 file. The
 * static INSTANCE field is cleared before each test, so the database is built anew on this test's
 * application. It is closed and cleared afterwards, with Koin stopped. Two tests take the database
 * from Koin and one calls getDatabase directly after writing an old schema with plain SQLite.
 */
package com.eldarel.wallet.datasource.db.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import app.push.NotificationBroadcast
import com.eldarel.wallet.waitFor
import entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun forgetInstance() {
        // A database kept from an earlier test's application would otherwise be reused.
        setInstance(null)
    }

    @After
    fun tearDown() {
        // setInstance hands back the instance it replaced, so this test's database gets closed.
        setInstance(null)?.close()
        stopKoin()
    }

    @Test
    fun userStoreKeepsOneProfile(): Unit = runBlocking {
        // Koin, started by the test's application, supplies the database.
        val dao = GlobalContext.get().get<AppDatabase>().userDao()
        dao.insertUser(user(1, "Ana", null))
        // A second insert with the same id 1 replaces the first row, bank account included.
        dao.insertUser(user(1, "Ana B", User.LastBankAccount("BCA", "123", "Ana B", null, null, null)))
        val stored = dao.fetchUser()
        assertEquals("Ana B", stored.name)
        assertEquals("123", stored.lastBankAccount?.number)

        // updateUser replaces the stored profile, whatever its id.
        dao.updateUser(user(2, "Budi", null))
        assertEquals(2, dao.fetchUser().id)
        assertNull(dao.fetchUser().lastBankAccount)

        dao.clearUser()
        // The cast lets the assertion accept null, which fetchUser gives once the table is empty.
        assertNull(dao.fetchUser() as User?)
    }

    @Test
    fun inboxListsNewestFirstAndMarksRead() {
        val dao = GlobalContext.get().get<AppDatabase>().cardDao()
        // The writes run on an IO thread rather than on the test's main thread.
        runBlocking(Dispatchers.IO) {
            dao.insert(NotificationBroadcast(title = "first", type = "CARD"))
            val id = dao.insert(NotificationBroadcast(title = "second"))
            dao.update(NotificationBroadcast(id = id, title = "second", isRead = true))
        }

        // Inserted later and marked read, "second" comes first.
        val rows = dao.observeNotifications().await()
        assertEquals(listOf("second" to true, "first" to false), rows.map { it.title to it.isRead })
    }

    @Test
    fun migratesFromVersion2ToTheCurrentSchema(): Unit = runBlocking {
        // Writes a version 2 schema with plain SQLite under the file name the app opens, before
        // Room touches it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("tada_app_encrypted.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `User` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phone` TEXT, `birthday` TEXT, `occupation` TEXT, `city` TEXT, `address` TEXT, `confirmedAt` TEXT, `confirmationToken` TEXT, `imageUrl` TEXT, `sex` TEXT, `passcode` TEXT, `countryCode` TEXT, `unreadCount` INTEGER NOT NULL, `language` TEXT, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `NotificationBroadcast` (`id` INTEGER NOT NULL, `title` TEXT, `message` TEXT, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `ShownBanner` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO `User` (`id`, `name`, `unreadCount`) VALUES (7, 'old', 0)")
            it.version = 2
        }

        // Opening through the app makes Room upgrade the file on first use.
        val db = AppDatabase.getDatabase(context)
        db.userDao().insertUser(user(8, "new", User.LastBankAccount("BNI", "9", null, "0812", "a@b.c", "img")))
        assertEquals("img", db.userDao().fetchUser().lastBankAccount?.imageUrl)
        // An insert of nine values only succeeds if the migrations created ClaimGarmeVio with nine
        // columns.
        db.openHelper.writableDatabase.execSQL("INSERT INTO ClaimGarmeVio VALUES (1, 'c', NULL, 1, 'm', 'n', 'card', 0, 0)")
        // The upgraded file ends at version 9.
        assertEquals(9, db.openHelper.readableDatabase.version)
    }

    /**
     * The bank account is the last constructor argument; the rest are fixed placeholders.
     */
    private fun user(id: Int, name: String, bank: User.LastBankAccount?) =
        User(id, name, null, "0812", null, null, null, null, null, null, null, null, null, "ID", 0, "en", bank)

    private fun <T> LiveData<T>.await(): T {
        // A LiveData only computes while observed, so an empty observer keeps it active while
        // waitFor runs the main looper.
        observeForever { }
        waitFor { value != null }
        return value!!
    }

    /**
     * Swaps the static INSTANCE by reflection and returns the previous value.
     */
    private fun setInstance(db: AppDatabase?): AppDatabase? =
        AppDatabase::class.java.getDeclaredField("INSTANCE").run {
            isAccessible = true
            (get(null) as AppDatabase?).also { set(null, db) }
        }
}
