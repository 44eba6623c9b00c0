/*
 * Builds the catalog's Room database. On open it creates or validates three tables and registers
 * them for change tracking, and it hands out a single DAO instance of each kind. createOpenHelper
 * passes a RoomOpenHelper delegate to the configured SQLite helper factory. Table creation,
 * destructive drops, callbacks and schema checks therefore all run when the database is opened.
 * The DAO getters share the volatile fields below and lock on the database object, and
 * clearAllTables empties the tables away from the main thread.
 */
package com.eldarel.catalog.datasource.db;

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

import app.data.dao.DetailDao;
import app.data.dao.DetailDaoImpl;
import app.data.dao.ListingDao;
import app.data.dao.ListingDaoImpl;
import app.data.dao.RecordDao;
import app.data.dao.RecordDaoImpl;

/**
 * Concrete catalog database over three tables: RecordEntity, UserCard (featured list pages) and
 * DetailEntity (product details). Each DAO accessor builds its implementation once and then
 * returns that same instance.
 */
public final class CatalogDatabase_Impl extends CatalogDatabase {
  /**
   * Volatile, so a thread that reads without the lock sees an instance that another thread has
   * fully built.
   */
  private volatile RecordDao _recordDao;

  private volatile ListingDao _listingDao;

  private volatile DetailDao _detailDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `limit` is an SQL keyword, so every identifier is quoted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordEntity` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // UserCard's key is cardId, sort, page and size together, so the same card and sort with
        // another page or size is a separate row; limit may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserCard` (`cardId` TEXT NOT NULL, `sort` TEXT NOT NULL, `limit` INTEGER, `page` INTEGER NOT NULL, `size` INTEGER NOT NULL, PRIMARY KEY(`cardId`, `sort`, `page`, `size`))");
        // DetailEntity rows are keyed by code and type together, so one code can appear once per
        // type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DetailEntity` (`code` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`code`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps a single row, replaced on each create, that holds the hash later
        // opens check against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'babcc0d21fd2f1c7a2b91ef12755e3df')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops each table, then tells every registered callback that the migration was
        // destructive; the callback list is null when none were added.
        _db.execSQL("DROP TABLE IF EXISTS `RecordEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserCard`");
        _db.execSQL("DROP TABLE IF EXISTS `DetailEntity`");
        if (CatalogDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CatalogDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CatalogDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks hear onCreate only when the database is first created, not on later opens.
        if (CatalogDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CatalogDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CatalogDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up on it before the user
        // callbacks run, so a callback that queries finds both ready.
        CatalogDatabase_Impl.this.mDatabase = _db;
        CatalogDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (CatalogDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CatalogDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CatalogDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers left after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected schema of each table with the one found on disk; the first table
      // that differs ends the check.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type affinity, not-null flag and position in the
        // primary key, which is 0 when the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsRecordEntity = new HashMap<String, TableInfo.Column>(1);
        _columnsRecordEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoRecordEntity = new TableInfo("RecordEntity", _columnsRecordEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingRecordEntity = TableInfo.read(_db, "RecordEntity");
        // TableInfo.equals compares columns, foreign keys and indices; the message carries both
        // forms so the mismatch shows in the error.
        if (!_infoRecordEntity.equals(_existingRecordEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "RecordEntity(com.eldarel.catalog.datasource.entities.RecordEntity).\n"
                  + " Expected:\n" + _infoRecordEntity + "\n"
                  + " Found:\n" + _existingRecordEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUserCard = new HashMap<String, TableInfo.Column>(5);
        _columnsUserCard.put("cardId", new TableInfo.Column("cardId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCard.put("sort", new TableInfo.Column("sort", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // limit is nullable and outside the key, hence false and 0; the other four columns take
        // key positions 1 to 4 in the CREATE statement's PRIMARY KEY order.
        _columnsUserCard.put("limit", new TableInfo.Column("limit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCard.put("page", new TableInfo.Column("page", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCard.put("size", new TableInfo.Column("size", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoUserCard = new TableInfo("UserCard", _columnsUserCard, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingUserCard = TableInfo.read(_db, "UserCard");
        if (!_infoUserCard.equals(_existingUserCard)) {
          return new RoomOpenHelper.ValidationResult(false, "UserCard(app.data.model.UserCard).\n"
                  + " Expected:\n" + _infoUserCard + "\n"
                  + " Found:\n" + _existingUserCard);
        }
        final HashMap<String, TableInfo.Column> _columnsDetailEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsDetailEntity.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetailEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDetailEntity = new TableInfo("DetailEntity", _columnsDetailEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDetailEntity = TableInfo.read(_db, "DetailEntity");
        if (!_infoDetailEntity.equals(_existingDetailEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DetailEntity(app.data.model.DetailEntity).\n"
                  + " Expected:\n" + _infoDetailEntity + "\n"
                  + " Found:\n" + _existingDetailEntity);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "babcc0d21fd2f1c7a2b91ef12755e3df", "615cb21fed442c14a3c1ea4681672e8d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides the concrete SQLite helper; this class supplies
    // only the name and the callback above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text-search shadow tables or views, so both maps are empty and only the
    // three table names are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecordEntity", "UserCard", "DetailEntity");
  }

  // Empties every table, then checkpoints the WAL and vacuums once no transaction is open.
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either every table is emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RecordEntity`");
      _db.execSQL("DELETE FROM `UserCard`");
      _db.execSQL("DELETE FROM `DetailEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction even when a delete fails. The checkpoint writes the WAL
      // back into the main file. VACUUM then shrinks the file, but SQLite refuses it inside a
      // transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converter classes it needs, so Room can check that they were
    // supplied.
    _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ListingDao.class, ListingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DetailDao.class, DetailDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RecordDao getCatalogDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public ListingDao getCategoryDao() {
    // Same double-checked pattern as getCatalogDao, for the listing DAO.
    if (_listingDao != null) {
      return _listingDao;
    } else {
      synchronized(this) {
        if(_listingDao == null) {
          _listingDao = new ListingDaoImpl(this);
        }
        return _listingDao;
      }
    }
  }

  @Override
  public DetailDao getProductDao() {
    // Same double-checked pattern, for the detail DAO.
    if (_detailDao != null) {
      return _detailDao;
    } else {
      synchronized(this) {
        if(_detailDao == null) {
          _detailDao = new DetailDaoImpl(this);
        }
        return _detailDao;
      }
    }
  }
}
