/*
 * Room database implementation that creates, validates, clears and hands out the app's local
 * SQLite schema. createOpenHelper wires a RoomOpenHelper delegate. The delegate builds the tables
 * on a fresh install, drops them on destructive recreation, compares the on-disk schema with
 * expected TableInfo values, and forwards lifecycle events to any registered callbacks. The
 * invalidation tracker is started in onOpen over the same table names, so observers hear about
 * writes. DAO accessors lazily build their implementations under this object's lock. The converter
 * map tells Room which type converters each DAO interface needs.
 */
package com.eldarel.wallet.datasource.db.app;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.dao.NotificationBroadcastDaoImpl;
import app.cache.dao.OfferDao;
import app.history.ItemDao;
import history.ItemDaoImpl;

/**
 * Concrete database over five tables: User, NotificationBroadcast, ShownBanner, ClaimGarmeVio
 * and item. Each DAO accessor builds its implementation once and then returns that same
 * instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so that an instance published inside the synchronized block of its
   * accessor is seen by the lock-free null check that other threads run first.
   */
  private volatile OfferDao _notificationDao;

  private volatile UserDao _userDao;

  /**
   * Filled by cardDao() with its own NotificationBroadcastDaoImpl, held apart from the one in
   * _notificationDao.
   */
  private volatile OfferDao _cardDao;

  private volatile ItemDao _evoucherDao;

  /**
   * Both maps are empty because no table has a shadow table and no view is declared. The table
   * names passed must match the CREATE statements exactly for change notifications to reach
   * observers of those tables.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User", "NotificationBroadcast", "ShownBanner", "ClaimGarmeVio", "item");
  }

  // Empties every table, then checkpoints the WAL and vacuums once no transaction is open.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the deletes already done.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `NotificationBroadcast`");
      _db.execSQL("DELETE FROM `ShownBanner`");
      _db.execSQL("DELETE FROM `ClaimGarmeVio`");
      _db.execSQL("DELETE FROM `item`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. The step is skipped when the caller still
      // holds an outer transaction after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 9 is the schema version Room compares with the stored database version. That
    // comparison decides between creating, migrating or recreating the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL flags must match the expectations built in onValidateSchema. Any
        // difference makes that check report a mismatch for this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phone` TEXT, `birthday` TEXT, `occupation` TEXT, `city` TEXT, `address` TEXT, `confirmedAt` TEXT, `confirmationToken` TEXT, `imageUrl` TEXT, `sex` TEXT, `passcode` TEXT, `countryCode` TEXT, `unreadCount` INTEGER NOT NULL, `language` TEXT, `lastBankAccount_bank` TEXT, `lastBankAccount_number` TEXT, `lastBankAccount_accountName` TEXT, `lastBankAccount_phone` TEXT, `lastBankAccount_email` TEXT, `lastBankAccount_imageUrl` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationBroadcast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `deeplink` TEXT, `isRead` INTEGER NOT NULL, `type` TEXT, `jsonData` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ShownBanner` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ClaimGarmeVio` (`cardId` INTEGER NOT NULL, `code` TEXT NOT NULL, `expiredAt` TEXT, `id` INTEGER NOT NULL, `mId` TEXT NOT NULL, `number` TEXT NOT NULL, `cardNumber` TEXT NOT NULL, `isClaimedSuccess` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`mId`, `number`))");
        // The e-voucher rows that evoucherDao() reads and PushHandler marks used.
        db.execSQL("CREATE TABLE IF NOT EXISTS `item` (`id` INTEGER NOT NULL, `number` TEXT, `content` TEXT, `isUsed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table keeps the identity hash that RoomOpenHelper reads on later opens and
        // compares with the hashes passed to its constructor below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e3e88a86cdc33668e3b11ffb1154b41')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Called when Room recreates the database without a migration path. All five tables are
        // dropped before any callback is told.
        db.execSQL("DROP TABLE IF EXISTS `User`");
        db.execSQL("DROP TABLE IF EXISTS `NotificationBroadcast`");
        db.execSQL("DROP TABLE IF EXISTS `ShownBanner`");
        db.execSQL("DROP TABLE IF EXISTS `ClaimGarmeVio`");
        db.execSQL("DROP TABLE IF EXISTS `item`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run in registration order, after the tables are already gone.
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables on a fresh database, so callbacks see the tables already in
        // place.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so code reached
        // from either sees the open connection.
        AppDatabase_Impl.this.mDatabase = db;
        // Starts change tracking on this connection for the tables named in
        // createInvalidationTracker.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // No preparation is done before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs after the migrations have been applied.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares the expected schema of each table with the one found on disk.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 22 equals the number of User columns. Each table check builds the expected
        // TableInfo, reads the actual one with TableInfo.read, and returns a failure naming the
        // entity class with both descriptions. The first mismatch returns at once, so later tables
        // are not checked.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(22);
        // The fourth argument follows the primary key order. It is 1 for id here, 1 and 2 for mId
        // and number in ClaimGarmeVio, and 0 for columns outside the key.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // The third argument is the NOT NULL flag. It is false for the nullable TEXT columns and
        // true only for id and unreadCount in this table.
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, 1));
        _columnsUser.put("occupation", new TableInfo.Column("occupation", "TEXT", false, 0, null, 1));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsUser.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsUser.put("confirmedAt", new TableInfo.Column("confirmedAt", "TEXT", false, 0, null, 1));
        _columnsUser.put("confirmationToken", new TableInfo.Column("confirmationToken", "TEXT", false, 0, null, 1));
        _columnsUser.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsUser.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, 1));
        _columnsUser.put("passcode", new TableInfo.Column("passcode", "TEXT", false, 0, null, 1));
        _columnsUser.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, 1));
        // The fifth argument, null, is the expected default value. An INTEGER NOT NULL column
        // without a default means every insert must supply unreadCount.
        _columnsUser.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1));
        _columnsUser.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_bank", new TableInfo.Column("lastBankAccount_bank", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_number", new TableInfo.Column("lastBankAccount_number", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_accountName", new TableInfo.Column("lastBankAccount_accountName", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_phone", new TableInfo.Column("lastBankAccount_phone", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_email", new TableInfo.Column("lastBankAccount_email", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_imageUrl", new TableInfo.Column("lastBankAccount_imageUrl", "TEXT", false, 0, null, 1));
        // Empty sets are the expectation. A foreign key found on disk for this table would make
        // the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "User");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.eldarel.wallet.datasource.db.app.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsNotificationBroadcast = new HashMap<String, TableInfo.Column>(7);
        // id is AUTOINCREMENT in the CREATE statement, but the expectation records it only as an
        // INTEGER primary key at position 1.
        _columnsNotificationBroadcast.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNotificationBroadcast.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        _columnsNotificationBroadcast.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("jsonData", new TableInfo.Column("jsonData", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationBroadcast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationBroadcast = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationBroadcast = new TableInfo("NotificationBroadcast", _columnsNotificationBroadcast, _foreignKeysNotificationBroadcast, _indicesNotificationBroadcast);
        final TableInfo _existingNotificationBroadcast = TableInfo.read(db, "NotificationBroadcast");
        if (!_infoNotificationBroadcast.equals(_existingNotificationBroadcast)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationBroadcast(com.eldarel.wallet.services.airship.NotificationBroadcast).\n"
                  + " Expected:\n" + _infoNotificationBroadcast + "\n"
                  + " Found:\n" + _existingNotificationBroadcast);
        }
        final HashMap<String, TableInfo.Column> _columnsShownBanner = new HashMap<String, TableInfo.Column>(1);
        // A TEXT primary key whose NOT NULL flag is true, matching the explicit NOT NULL in
        // createAllTables.
        _columnsShownBanner.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShownBanner = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShownBanner = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShownBanner = new TableInfo("ShownBanner", _columnsShownBanner, _foreignKeysShownBanner, _indicesShownBanner);
        final TableInfo _existingShownBanner = TableInfo.read(db, "ShownBanner");
        if (!_infoShownBanner.equals(_existingShownBanner)) {
          return new RoomOpenHelper.ValidationResult(false, "ShownBanner(com.eldarel.wallet.datasource.db.app.entity.ShownBanner).\n"
                  + " Expected:\n" + _infoShownBanner + "\n"
                  + " Found:\n" + _existingShownBanner);
        }
        final HashMap<String, TableInfo.Column> _columnsClaimGarmeVio = new HashMap<String, TableInfo.Column>(9);
        _columnsClaimGarmeVio.put("cardId", new TableInfo.Column("cardId", "INTEGER", true, 0, null, 1));
        _columnsClaimGarmeVio.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, 1));
        _columnsClaimGarmeVio.put("expiredAt", new TableInfo.Column("expiredAt", "TEXT", false, 0, null, 1));
        _columnsClaimGarmeVio.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        // Swapping the key positions here without also changing PRIMARY KEY(`mId`, `number`) in
        // createAllTables would fail validation. id is NOT NULL but sits outside the key.
        _columnsClaimGarmeVio.put("mId", new TableInfo.Column("mId", "TEXT", true, 1, null, 1));
        _columnsClaimGarmeVio.put("number", new TableInfo.Column("number", "TEXT", true, 2, null, 1));
        _columnsClaimGarmeVio.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", true, 0, null, 1));
        _columnsClaimGarmeVio.put("isClaimedSuccess", new TableInfo.Column("isClaimedSuccess", "INTEGER", true, 0, null, 1));
        _columnsClaimGarmeVio.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClaimGarmeVio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClaimGarmeVio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClaimGarmeVio = new TableInfo("ClaimGarmeVio", _columnsClaimGarmeVio, _foreignKeysClaimGarmeVio, _indicesClaimGarmeVio);
        final TableInfo _existingClaimGarmeVio = TableInfo.read(db, "ClaimGarmeVio");
        if (!_infoClaimGarmeVio.equals(_existingClaimGarmeVio)) {
          return new RoomOpenHelper.ValidationResult(false, "ClaimGarmeVio(com.eldarel.wallet.datasource.db.app.entity.ClaimGarmeVio).\n"
                  + " Expected:\n" + _infoClaimGarmeVio + "\n"
                  + " Found:\n" + _existingClaimGarmeVio);
        }
        // Reached only when all four compared tables matched, letting Room finish opening.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e3e88a86cdc33668e3b11ffb1154b41", "c425151b3e4ff400e361375698389b2d");
    // The file name comes from the Room configuration. Under SupportSQLiteOpenHelper, a null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory only builds the helper. The database is opened later, on the first
    // getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room checks that every converter class listed here was supplied. Both OfferDao accessors
    // share one entry because the map is keyed by interface.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OfferDao.class, NotificationBroadcastDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, ItemDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public OfferDao notificationDao() {
    // Lock-free fast path once the DAO exists.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // first check and taking the lock. Without this second check, two instances could be
        // created.
        if(_notificationDao == null) {
          _notificationDao = new NotificationBroadcastDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Same second check as notificationDao, on this object's monitor, which all four accessors
        // share.
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public OfferDao cardDao() {
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          // Same pattern as notificationDao, but builds a separate NotificationBroadcastDaoImpl
          // for this field.
          _cardDao = new NotificationBroadcastDaoImpl(this);
        }
        return _cardDao;
      }
    }
  }

  @Override
  public ItemDao evoucherDao() {
    if (_evoucherDao != null) {
      return _evoucherDao;
    } else {
      synchronized(this) {
        if(_evoucherDao == null) {
          // Built once while holding this database object's lock, the same lock the other
          // accessors take, so DAO creation is serialized across all four.
          _evoucherDao = new ItemDaoImpl(this);
        }
        return _evoucherDao;
      }
    }
  }
}
