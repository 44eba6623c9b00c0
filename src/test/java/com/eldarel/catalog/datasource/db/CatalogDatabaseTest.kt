/*
 * Checks the catalog database singleton against Robolectric's SQLite: its DAOs store and read back
 * records and listed pages, and a file left at schema version 18 opens at version 19. The
 * singleton sits in a static field named instance, which setInstance reads and replaces by
 * reflection. It is cleared before each test so getInstance builds a new database, and after each
 * test the one built is closed and Koin is stopped.
 */
package com.eldarel.catalog.datasource.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.data.model.UserCard
import com.eldarel.catalog.datasource.entities.RecordEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogDatabaseTest {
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
    fun recordsAndFeaturedListsComeBack(): Unit = runBlocking {
        // A record keyed 7 reads back equal, while an unknown key gives null.
        val db = CatalogDatabase.getInstance(context)
        db.getCatalogDao().saveRecord(RecordEntity(7))
        assertEquals(RecordEntity(7), db.getCatalogDao().loadRecord(7))
        assertNull(db.getCatalogDao().loadRecord(8))

        val listing = db.getCategoryDao()
        // The pages are saved out of order and come back with page 1 first; the three rows differ
        // in sort, limit or page.
        listing.saveAllList(listOf(page("popular", 5, 2), page("popular", 5, 1), page("newest", null, 1)))
        assertEquals(listOf(page("popular", 5, 1), page("popular", 5, 2)), listing.fetchFeaturedProductList("c1", "popular", 5))
        // A list stored without a limit is found by asking for none.
        assertEquals(page("newest", null, 1), listing.fetchItem("c1", 1, 10, "newest", null))

        // Deleting by card, sort and limit leaves the other sort's list in place.
        listing.deleteFeaturedProduct("c1", "popular", 5)
        assertEquals(emptyList<UserCard>(), listing.fetchFeaturedProductList("c1", "popular", 5))
        assertEquals(1, listing.fetchFeaturedProductList("c1", "newest", null).size)
    }

    @Test
    fun version18OpensAtTheCurrentSchema(): Unit = runBlocking {
        // A plain SQLite file is written at the database's path, with three tables, one record and
        // version 18.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("catalog_encrypted.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `RecordEntity` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `UserCard` (`cardId` TEXT NOT NULL, `sort` TEXT NOT NULL, `limit` INTEGER, `page` INTEGER NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`cardId`, `sort`, `page`, `size`))")
            it.execSQL("CREATE TABLE `DetailEntity` (`code` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`code`, `type`))")
            it.execSQL("INSERT INTO `RecordEntity` (`id`) VALUES (3)")
            it.version = 18
        }

        val db = CatalogDatabase.getInstance(context)
        assertEquals(RecordEntity(3), db.getCatalogDao().loadRecord(3))
        // The record survives, and the opened database reports version 19.
        assertEquals(19, db.openHelper.readableDatabase.version)
    }

    private fun page(sort: String, limit: Int?, page: Int) = UserCard("c1", sort, limit, page, 10)

    /**
     * Returns the old value while putting the new one, so tearDown can close what the test built.
     */
    private fun setInstance(db: CatalogDatabase?): CatalogDatabase? =
        CatalogDatabase::class.java.getDeclaredField("instance").run {
            isAccessible = true
            (get(null) as CatalogDatabase?).also { set(null, db) }
        }
}
