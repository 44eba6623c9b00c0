package com.eldarel.wallet.datasource.db.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import attachment.AttachmentToSyncDao
import app.common.ui.StringDecryptor
import dao.AttachmentDao
import dao.BankDao
import dao.CacheDao
import dao.CategoryDao
import app.cache.dao.DocumentDao
import dao.DocumentDetailsDao
import dao.ItemDao
import app.cache.dao.LoyaltyDao
import dao.NotificationDao
import app.cache.dao.PaymentDao
import dao.ProfileDao
import dao.TokenDao
import app.cache.dao.TransactionDao
import dao.TransactionDetailDao
import dao.TransactionPromoDao
import history.TransactionLogDao
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(entities = [Card::class, Item::class, Transaction::class, Document::class,
  Payment::class, Attachment::class, EVoucher::class, Category::class, Notification::class,
  Token::class, Loyalty::class], version = 73)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(DateConverter::class, ExpLocalDateTypeConverter::class)
abstract class CacheDatabase: RoomDatabase() {

  abstract fun bankDao(): BankDao
  abstract fun cardDao(): ItemDao
  abstract fun voucherDao(): TransactionDao
  abstract fun historyDao(): TransactionDetailDao
  abstract fun couponDao(): AttachmentDao
  abstract fun merchantDao(): DocumentDao
  abstract fun paymentDao(): PaymentDao
  abstract fun promoDao(): TransactionPromoDao
  abstract fun receiptDao(): DocumentDetailsDao
  abstract fun transactionDao(): TransactionLogDao
  abstract fun attachmentDao(): AttachmentToSyncDao
  abstract fun categoryDao(): CategoryDao
  abstract fun notificationDao(): NotificationDao
  abstract fun tokenDao(): TokenDao
  abstract fun sessionDao(): LoyaltyDao
  abstract fun profileDao(): ProfileDao
  abstract fun cacheDao(): CacheDao

  companion object {
    /**
     * This is the same key as AppDatabase, so both files are opened with one passphrase.
     */
    private val databaseKey: String = StringDecryptor().decrypt("QHWcnznh6Nd4WQLkEIbZwg==")!!

    private var instance: CacheDatabase? = null

    @Suppress("ClassName")
    val migration11To12: Migration = object : Migration(11, 12) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // Rows already present get NULL in usedAt.
        database.execSQL("ALTER TABLE Evoucher ADD COLUMN usedAt STRING")
      }
    }

    val migration72To73: Migration = object : Migration(72, 73) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // Copies the contents of tada_cache.db into tada_cache_encrypted.db, encrypted with
        // databaseKey, using sqlcipher_export.
        val tadaDb =
          SQLiteDatabase.openOrCreateDatabase("tada_cache.db", "", null)

        tadaDb.rawExecSQL("ATTACH DATABASE 'tada_cache_encrypted.db' AS encrypted KEY '$databaseKey'")

        tadaDb.rawExecSQL("select sqlcipher_export('encrypted')")

        tadaDb.rawExecSQL("DETACH DATABASE encrypted")

        tadaDb.close()
      }
    }

    private fun buildDatabase(context: Context): CacheDatabase {

      val roomBuilder: RoomDatabase.Builder<CacheDatabase> = Room.databaseBuilder(
        context, CacheDatabase::class.java, "tada_cache_encrypted.db"
      ).addMigrations(migration11To12).fallbackToDestructiveMigration()

      roomBuilder.addMigrations(migration72To73)

      // The file is opened through SQLCipher, so every open needs this passphrase.
      val passphrase: ByteArray = SQLiteDatabase.getBytes(databaseKey.toCharArray())
      val factory = SupportFactory(passphrase)
      roomBuilder.openHelperFactory(factory)

      return roomBuilder.build()
    }

    /**
     * The database is built on the first call, which is the only time context is read. Later calls
     * return the same instance.
     */
    fun getDatabase(context: Context): CacheDatabase {
      if (instance == null) {
        synchronized(CacheDatabase::class) {
          instance = buildDatabase(context)
        }
      }
      return instance!!
    }
  }
}
