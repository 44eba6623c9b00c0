/*
 * Defines the Room database for three entity types. It is opened as one shared instance over a
 * SQLCipher-encrypted file, keyed by a string that is decrypted once when the companion loads. The
 * first getInstance(context) call builds the database under a lock, and later calls reuse it. The
 * 18-to-19 migration copies the contents of a plain catalog.db into catalog_encrypted.db through
 * sqlcipher_export.
 */
package com.eldarel.catalog.datasource.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.ui.StringDecryptor
import app.data.dao.DetailDao
import app.data.dao.ListingDao
import app.data.dao.RecordDao
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import java.io.File

@Database(
    entities = [
        com.eldarel.catalog.datasource.entities.RecordEntity::
        class, app.data.model.UserCard::class, app.data.model.DetailEntity::class
    ],
    version = 19, exportSchema = true
)
abstract class CatalogDatabase : RoomDatabase() {
    abstract fun getCatalogDao(): RecordDao

    abstract fun getCategoryDao(): ListingDao

    abstract fun getProductDao(): DetailDao

    companion object {
        /**
         * Volatile so that threads reading instance outside the lock see a fully published
         * reference.
         */
        @Volatile
        private var instance: CatalogDatabase? = null

        /**
         * Decrypted once at class initialization; the !! throws NullPointerException if decrypt
         * returns null, which fails the companion's initialization.
         */
        private val encryptionKey: String = StringDecryptor().decrypt("QHWcnznh6Nd4WQLkEIbZwg==")!!

        // Exports the plain catalog.db into the encrypted database file.
        private val migration = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val databaseDir = File(database.path!!).parentFile
                // catalog.db is looked up in the same directory as the file Room is migrating.
                val openDatabase = SQLiteDatabase.openOrCreateDatabase(File(databaseDir, "catalog.db").path, "", null)
                openDatabase
                    .rawExecSQL("ATTACH DATABASE '${File(databaseDir, "catalog_encrypted.db").path}' AS encrypted KEY '${getEncryptionKey()}'")
                openDatabase.rawExecSQL("select sqlcipher_export('encrypted')")
                openDatabase.rawExecSQL("DETACH DATABASE encrypted")
                openDatabase.close()
            }
        }

        /**
         * Returns null until getInstance(context) has built the database.
         */
        fun getInstance(): CatalogDatabase? = instance

        fun getEncryptionKey(): String = encryptionKey

        fun getMigration(): Migration = migration

        fun getInstance(context: Context): CatalogDatabase {
            // The second check inside the lock stops two threads that both saw null from each
            // building a database.
            return getInstance() ?: synchronized(CatalogDatabase::class) {
                getInstance() ?: Room.databaseBuilder(context, CatalogDatabase::class.java, "catalog_encrypted.db")
                    .allowMainThreadQueries()
                    .apply {
                        addMigrations(getMigration())
                        openHelperFactory(SupportFactory(SQLiteDatabase.getBytes(getEncryptionKey().toCharArray())))
                    }
                    .build()
                    .also { instance = it }
            }
        }
    }
}
