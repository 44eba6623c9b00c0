/*
 * Opens one Room database for users, notification broadcasts and items at schema version 9,
 * encrypted through SQLCipher's SupportFactory with a passphrase decrypted once in the companion.
 * getDatabase builds a single shared instance on the first call and registers every step from
 * version 2 up to 9. The 6-to-7 step copies a sibling tada_app.db into the database being opened,
 * and the later steps each rebuild one table.
 */
package com.eldarel.wallet.datasource.db.app

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.ui.StringDecryptor
import app.cache.dao.OfferDao
import app.history.ItemDao
import com.eldarel.wallet.datasource.db.cache.entity.Item
import app.db.migrations.Migration2To3
import app.db.migrations.Migration3To4
import app.db.migrations.Migration4To5
import app.db.migrations.Migration5To6
import app.push.NotificationBroadcast
import entity.User
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import java.io.File

@Database(entities = [User::class, NotificationBroadcast::class, Item::class], version = 9)
abstract class AppDatabase: RoomDatabase() {

  abstract fun userDao(): UserDao
  abstract fun cardDao(): OfferDao
  abstract fun evoucherDao(): ItemDao
  abstract fun notificationDao(): OfferDao

  companion object {
    /**
     * Decrypted once when the companion initializes, and the !! makes a null result throw there.
     * The same value is both the factory passphrase and the KEY in Migration6To7, so the two must
     * match or the ATTACH cannot open the file.
     */
    private val databaseKey: String = StringDecryptor().decrypt("QHWcnznh6Nd4WQLkEIbZwg==")!!

    @Volatile
    private var INSTANCE: AppDatabase? = null

    /**
     * The volatile read skips the lock once the database is built, and the second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(AppDatabase::class) {
      INSTANCE ?: run {
        val roomBuilder = Room.databaseBuilder(context,
          AppDatabase::class.java, "tada_app_encrypted.db")
          .addMigrations(Migration2To3)
          .addMigrations(Migration3To4)
          .addMigrations(Migration4To5)
          .addMigrations(Migration5To6)
          .addMigrations(Migration7To8)
          .addMigrations(Migration8To9)

        // Room chains migrations by their start and end versions, not by the order they were
        // added, so a version 6 file still reaches 9 through 6→7→8→9.
        roomBuilder.addMigrations(Migration6To7)
        val passphrase: ByteArray = SQLiteDatabase.getBytes(databaseKey.toCharArray())
        val factory = SupportFactory(passphrase)
        roomBuilder.openHelperFactory(factory)

        roomBuilder.build().also { INSTANCE = it }
      }
    }
  }

  @Suppress("ClassName")
  object Migration6To7: Migration(6, 7) {
    /**
     * sqlcipher_export('encrypted') writes the tables of the opened tada_app.db into the attached
     * database, so ATTACH must run first and DETACH last, and finally closes the handle even when
     * a statement throws.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
      val dbPath = database.path
      val tadaDb = SQLiteDatabase.openOrCreateDatabase(File(File(dbPath).parentFile, "tada_app.db").path, "", null)

      try {
        tadaDb.rawExecSQL("ATTACH DATABASE '$dbPath' AS encrypted KEY '$databaseKey'")

        tadaDb.rawExecSQL("select sqlcipher_export('encrypted')")

        tadaDb.rawExecSQL("DETACH DATABASE encrypted")
      } finally {
        tadaDb.close()
      }
    }
  }

  @Suppress("ClassName")
  object Migration7To8: Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
      // There is no IF EXISTS here, so this step needs the table to be present, and all stored
      // notifications are discarded.
      database.execSQL("DROP TABLE `NotificationBroadcast`");
      database.execSQL("CREATE TABLE IF NOT EXISTS `NotificationBroadcast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `deeplink` TEXT, `isRead` INTEGER NOT NULL, `type` TEXT, `jsonData` TEXT)")
    }
  }

  @Suppress("ClassName")
  object Migration8To9: Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
      // The stored user row is discarded, so the table stays empty until something inserts a user
      // again.
      database.execSQL("DROP TABLE `User`");
      database.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phone` TEXT, `birthday` TEXT, `occupation` TEXT, `city` TEXT, `address` TEXT, `confirmedAt` TEXT, `confirmationToken` TEXT, `imageUrl` TEXT, `sex` TEXT, `passcode` TEXT, `countryCode` TEXT, `unreadCount` INTEGER NOT NULL, `language` TEXT, `lastBankAccount_bank` TEXT, `lastBankAccount_number` TEXT, `lastBankAccount_accountName` TEXT, `lastBankAccount_phone` TEXT, `lastBankAccount_email` TEXT, `lastBankAccount_imageUrl` TEXT, PRIMARY KEY(`id`))")
    }
  }
}
