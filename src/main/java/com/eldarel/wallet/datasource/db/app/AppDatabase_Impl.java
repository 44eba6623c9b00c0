package com.eldarel.wallet.datasource.db.app;

import androidx.room.p_2;
import androidx.room.v0_2;
import androidx.room.x_2;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import j4.g_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.dao.NotificationBroadcastDaoImpl;
import app.cache.dao.OfferDao;
import app.history.ItemDao;
import history.ItemDaoImpl;
import notification.NotificationDaoImpl;
import notification.NotificationStore;

/**
 * Concrete database over four tables: User, NotificationBroadcast, ShownBanner and
 * ClaimGarmeVio. Each DAO accessor builds its implementation once and then returns that same
 * instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so that a thread taking the unlocked fast path sees a fully
   * constructed DAO, never a half-built one.
   */
  private volatile NotificationStore.Dao _notificationDao;

  private volatile UserDao _userDao;

  private volatile OfferDao _cardDao;

  private volatile ItemDao _evoucherDao;

  @Override
  protected x_2 h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names here must match the tables created, dropped and cleared in this class. The
    // schema has no views, so the view map stays empty.
    return new x_2(this, _shadowTablesMap, _viewTables, "User", "NotificationBroadcast", "ShownBanner", "ClaimGarmeVio");
  }

  // Empties every table, then checkpoints the WAL and vacuums once no transaction is open.
  @Override
  public void f() {
    super.c();
    final SupportSQLiteDatabase _db = super.n().getWritableDatabase();
    try {
      super.e();
      // No foreign keys are declared on any table, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `NotificationBroadcast`");
      _db.execSQL("DELETE FROM `ShownBanner`");
      _db.execSQL("DELETE FROM `ClaimGarmeVio`");
      super.E();
    } finally {
      // Runs even when a DELETE throws, so the checkpoint and VACUUM are attempted either way.
      super.j();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it is skipped whenever one is still
      // active on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper i(p_2 config) {
    final v0_2 _openCallback = new v0_2(config, new v0_2.a_2(9) {
      @Override
      public void a(SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL flags must match the expectations built in g(). Any
        // difference makes that check report a mismatch for this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phone` TEXT, `birthday` TEXT, `occupation` TEXT, `city` TEXT, `address` TEXT, `confirmedAt` TEXT, `confirmationToken` TEXT, `imageUrl` TEXT, `sex` TEXT, `passcode` TEXT, `countryCode` TEXT, `unreadCount` INTEGER NOT NULL, `language` TEXT, `lastBankAccount_bank` TEXT, `lastBankAccount_number` TEXT, `lastBankAccount_accountName` TEXT, `lastBankAccount_phone` TEXT, `lastBankAccount_email` TEXT, `lastBankAccount_imageUrl` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationBroadcast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `deeplink` TEXT, `isRead` INTEGER NOT NULL, `type` TEXT, `jsonData` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ShownBanner` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is the pair (mId, number). Rows may share an id or a cardId, but not the
        // same mId and number together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ClaimGarmeVio` (`cardId` INTEGER NOT NULL, `code` TEXT NOT NULL, `expiredAt` TEXT, `id` INTEGER NOT NULL, `mId` TEXT NOT NULL, `number` TEXT NOT NULL, `cardNumber` TEXT NOT NULL, `isClaimedSuccess` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`mId`, `number`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row for id 42 however often creation runs. The hash must
        // stay equal to the first string passed alongside this callback.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e3e88a86cdc33668e3b11ffb1154b41')");
      }

      @Override
      public void b(SupportSQLiteDatabase db) {
        // This drop list must cover exactly the tables created above.
        db.execSQL("DROP TABLE IF EXISTS `User`");
        db.execSQL("DROP TABLE IF EXISTS `NotificationBroadcast`");
        db.execSQL("DROP TABLE IF EXISTS `ShownBanner`");
        db.execSQL("DROP TABLE IF EXISTS `ClaimGarmeVio`");
        // The list may be null. Its size is read once before the loop starts.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase db) {
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.w(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase db) {
      }

      @Override
      public void f(SupportSQLiteDatabase db) {
        j4.c_2.b(db);
      }

      // Compares the expected schema of each table with the one found on disk.
      @Override
      protected v0_2.b_2 g(SupportSQLiteDatabase db) {
        // The initial capacity equals the column count. For 22 columns, HashMap rounds the
        // capacity up to 32, which gives a resize threshold of 24 at load factor 0.75. The 22
        // inserts therefore never trigger a resize. The same holds for 7 and 9 below.
        final HashMap<String, g_2.a_2> _columnsUser = new HashMap<String, g_2.a_2>(22);
        // The fourth argument follows the primary key order. It is 1 for id here, 1 and 2 for mId
        // and number in ClaimGarmeVio, and 0 for columns outside the key.
        _columnsUser.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("name", new g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsUser.put("email", new g_2.a_2("email", "TEXT", false, 0, null, 1));
        _columnsUser.put("phone", new g_2.a_2("phone", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new g_2.a_2("birthday", "TEXT", false, 0, null, 1));
        _columnsUser.put("occupation", new g_2.a_2("occupation", "TEXT", false, 0, null, 1));
        _columnsUser.put("city", new g_2.a_2("city", "TEXT", false, 0, null, 1));
        _columnsUser.put("address", new g_2.a_2("address", "TEXT", false, 0, null, 1));
        _columnsUser.put("confirmedAt", new g_2.a_2("confirmedAt", "TEXT", false, 0, null, 1));
        _columnsUser.put("confirmationToken", new g_2.a_2("confirmationToken", "TEXT", false, 0, null, 1));
        _columnsUser.put("imageUrl", new g_2.a_2("imageUrl", "TEXT", false, 0, null, 1));
        _columnsUser.put("sex", new g_2.a_2("sex", "TEXT", false, 0, null, 1));
        _columnsUser.put("passcode", new g_2.a_2("passcode", "TEXT", false, 0, null, 1));
        _columnsUser.put("countryCode", new g_2.a_2("countryCode", "TEXT", false, 0, null, 1));
        _columnsUser.put("unreadCount", new g_2.a_2("unreadCount", "INTEGER", true, 0, null, 1));
        _columnsUser.put("language", new g_2.a_2("language", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_bank", new g_2.a_2("lastBankAccount_bank", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_number", new g_2.a_2("lastBankAccount_number", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_accountName", new g_2.a_2("lastBankAccount_accountName", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_phone", new g_2.a_2("lastBankAccount_phone", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_email", new g_2.a_2("lastBankAccount_email", "TEXT", false, 0, null, 1));
        _columnsUser.put("lastBankAccount_imageUrl", new g_2.a_2("lastBankAccount_imageUrl", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysUser = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUser = new HashSet<g_2.d_2>(0);
        final g_2 _infoUser = new g_2("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final g_2 _existingUser = g_2.a(db, "User");
        // The first table that differs ends the check, and later tables are not compared. The
        // message shows both the expected and the found description.
        if (!_infoUser.equals(_existingUser)) {
          return new v0_2.b_2(false, "User(com.eldarel.wallet.datasource.db.app.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, g_2.a_2> _columnsNotificationBroadcast = new HashMap<String, g_2.a_2>(7);
        _columnsNotificationBroadcast.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNotificationBroadcast.put("title", new g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("message", new g_2.a_2("message", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("deeplink", new g_2.a_2("deeplink", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("isRead", new g_2.a_2("isRead", "INTEGER", true, 0, null, 1));
        _columnsNotificationBroadcast.put("type", new g_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsNotificationBroadcast.put("jsonData", new g_2.a_2("jsonData", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysNotificationBroadcast = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesNotificationBroadcast = new HashSet<g_2.d_2>(0);
        final g_2 _infoNotificationBroadcast = new g_2("NotificationBroadcast", _columnsNotificationBroadcast, _foreignKeysNotificationBroadcast, _indicesNotificationBroadcast);
        final g_2 _existingNotificationBroadcast = g_2.a(db, "NotificationBroadcast");
        if (!_infoNotificationBroadcast.equals(_existingNotificationBroadcast)) {
          return new v0_2.b_2(false, "NotificationBroadcast(com.eldarel.wallet.services.airship.NotificationBroadcast).\n"
                  + " Expected:\n" + _infoNotificationBroadcast + "\n"
                  + " Found:\n" + _existingNotificationBroadcast);
        }
        final HashMap<String, g_2.a_2> _columnsShownBanner = new HashMap<String, g_2.a_2>(1);
        _columnsShownBanner.put("id", new g_2.a_2("id", "TEXT", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysShownBanner = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesShownBanner = new HashSet<g_2.d_2>(0);
        final g_2 _infoShownBanner = new g_2("ShownBanner", _columnsShownBanner, _foreignKeysShownBanner, _indicesShownBanner);
        final g_2 _existingShownBanner = g_2.a(db, "ShownBanner");
        if (!_infoShownBanner.equals(_existingShownBanner)) {
          return new v0_2.b_2(false, "ShownBanner(com.eldarel.wallet.datasource.db.app.entity.ShownBanner).\n"
                  + " Expected:\n" + _infoShownBanner + "\n"
                  + " Found:\n" + _existingShownBanner);
        }
        final HashMap<String, g_2.a_2> _columnsClaimGarmeVio = new HashMap<String, g_2.a_2>(9);
        _columnsClaimGarmeVio.put("cardId", new g_2.a_2("cardId", "INTEGER", true, 0, null, 1));
        _columnsClaimGarmeVio.put("code", new g_2.a_2("code", "TEXT", true, 0, null, 1));
        _columnsClaimGarmeVio.put("expiredAt", new g_2.a_2("expiredAt", "TEXT", false, 0, null, 1));
        _columnsClaimGarmeVio.put("id", new g_2.a_2("id", "INTEGER", true, 0, null, 1));
        _columnsClaimGarmeVio.put("mId", new g_2.a_2("mId", "TEXT", true, 1, null, 1));
        _columnsClaimGarmeVio.put("number", new g_2.a_2("number", "TEXT", true, 2, null, 1));
        _columnsClaimGarmeVio.put("cardNumber", new g_2.a_2("cardNumber", "TEXT", true, 0, null, 1));
        _columnsClaimGarmeVio.put("isClaimedSuccess", new g_2.a_2("isClaimedSuccess", "INTEGER", true, 0, null, 1));
        _columnsClaimGarmeVio.put("isRead", new g_2.a_2("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysClaimGarmeVio = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesClaimGarmeVio = new HashSet<g_2.d_2>(0);
        final g_2 _infoClaimGarmeVio = new g_2("ClaimGarmeVio", _columnsClaimGarmeVio, _foreignKeysClaimGarmeVio, _indicesClaimGarmeVio);
        final g_2 _existingClaimGarmeVio = g_2.a(db, "ClaimGarmeVio");
        if (!_infoClaimGarmeVio.equals(_existingClaimGarmeVio)) {
          return new v0_2.b_2(false, "ClaimGarmeVio(com.eldarel.wallet.datasource.db.app.entity.ClaimGarmeVio).\n"
                  + " Expected:\n" + _infoClaimGarmeVio + "\n"
                  + " Found:\n" + _existingClaimGarmeVio);
        }
        // Reached only when all four tables match exactly.
        return new v0_2.b_2(true, null);
      }
    }, "7e3e88a86cdc33668e3b11ffb1154b41", "c425151b3e4ff400e361375698389b2d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    // The open helper is created from the factory in config, using its context and name, with the
    // callback above.
    final SupportSQLiteOpenHelper _helper = config.a.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    // Keys are the DAO interfaces. Values come from the implementation class that the matching
    // accessor below constructs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NotificationStore.Dao.class, NotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OfferDao.class, NotificationBroadcastDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, ItemDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public NotificationStore.Dao notificationDao() {
    // Double-checked locking. After the first call, no lock is taken. The second null check inside
    // the lock stops two racing threads from each building a DAO. All four accessors lock on this,
    // so their first calls run one at a time.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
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
          _evoucherDao = new ItemDaoImpl(this);
        }
        return _evoucherDao;
      }
    }
  }
}
