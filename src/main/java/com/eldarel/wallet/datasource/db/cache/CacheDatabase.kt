/*
 * Opens one Room cache database at schema version 89, encrypted through SQLCipher's SupportFactory
 * and kept as a single shared instance built on the first call to getDatabase. Only the 11-to-12
 * and 72-to-73 steps are registered, and destructive fallback covers any other version gap. The
 * 72-to-73 step copies a sibling tada_cache.db into the database being opened, attached under the
 * name encrypted with the same key the factory uses.
 */
package com.eldarel.wallet.datasource.db.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cache.dao.CardDao
import app.cache.dao.CardDetailDao2
import app.cache.dao.CardPagingDao
import app.cache.dao.CardRecordDao
import app.cache.dao.CountryCodeDao
import app.cache.dao.DocumentDao
import app.cache.dao.ItemDao
import app.cache.dao.ItemSyncDao
import app.cache.dao.LoyaltyDao
import app.cache.dao.PaymentDao
import app.cache.dao.ShippingAddressDao
import app.cache.dao.StatementDao
import app.cache.dao.TransactionDao
import app.cache.dao.VoucherDao
import app.cache.dao.WalletDao
import app.common.ui.StringDecryptor
import app.history.HistoryDao
import attachment.AttachmentDao
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership
import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.ReferralCount
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import java.io.File

/**
 * The tables and their DAOs are those of CacheDatabase_Impl (schema version 89).
 */
@Database(entities = [OpenMembership::class, CardDetail::class, Wallet::class, Card::class, Voucher::class,
  ReferralCount::class, CachedMissionEntity::class], version = 89)
abstract class CacheDatabase: RoomDatabase() {

  abstract fun bankDao(): CardDao
  abstract fun cardRecordDao(): CardRecordDao
  abstract fun voucherDao(): CountryCodeDao
  abstract fun historyDao(): CardDetailDao2
  abstract fun couponDao(): LoyaltyDao
  abstract fun merchantDao(): DocumentDao
  abstract fun paymentDao(): PaymentDao
  abstract fun missionDao(): TransactionDao
  abstract fun receiptDao(): CardPagingDao
  abstract fun openMembershipDao(): HistoryDao
  abstract fun attachmentDao(): AttachmentDao
  abstract fun referralCountDao(): StatementDao
  abstract fun notificationDao(): ItemDao
  abstract fun evoucherDao(): VoucherDao
  abstract fun cardDao(): ShippingAddressDao
  abstract fun storeDao(): ItemSyncDao
  abstract fun walletDao(): WalletDao

  companion object {
    /**
     * This decrypts the same literal as AppDatabase, so the passphrase for this file is built from
     * the same input as the app database's.
     */
    private val databaseKey: String = StringDecryptor().decrypt("QHWcnznh6Nd4WQLkEIbZwg==")!!

    @Volatile
    private var instance: CacheDatabase? = null

    @Suppress("ClassName")
    val migration11To12: Migration = object : Migration(11, 12) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // Adds a column to Evoucher without touching existing rows.
        database.execSQL("ALTER TABLE Evoucher ADD COLUMN usedAt STRING")
      }
    }

    val migration72To73: Migration = object : Migration(72, 73) {
      override fun migrate(database: SupportSQLiteDatabase) {
        // database.path!! throws for a database with no file path. openOrCreateDatabase creates
        // tada_cache.db if it is missing, and in that case the export has nothing to copy.
        val tadaDb =
          SQLiteDatabase.openOrCreateDatabase(File(File(database.path!!).parentFile, "tada_cache.db").path, "", null)

        // ATTACH must come before sqlcipher_export, which writes the opened file's tables into the
        // attached database, and DETACH must follow it.
        tadaDb.rawExecSQL("ATTACH DATABASE '${database.path}' AS encrypted KEY '$databaseKey'")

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

      val passphrase: ByteArray = SQLiteDatabase.getBytes(databaseKey.toCharArray())
      val factory = SupportFactory(passphrase)
      roomBuilder.openHelperFactory(factory)

      return roomBuilder.build()
    }

    fun getDatabase(context: Context): CacheDatabase {
      // This is double-checked locking on the volatile field, so only one thread builds the
      // database. The final !! relies on the block having assigned it.
      if (instance == null) {
        synchronized(CacheDatabase::class) {
          if (instance == null) instance = buildDatabase(context)
        }
      }
      return instance!!
    }
  }
}
