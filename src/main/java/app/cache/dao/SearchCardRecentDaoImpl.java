/*
 * Persists and reloads SearchCardRecent rows through Room's SQLite layer. The constructor builds
 * an insertion adapter whose bind step writes 28 entity properties into the matching placeholders
 * of an INSERT OR REPLACE statement. insert runs that adapter inside a transaction. getAll reads
 * every row back and rebuilds each entity from the same 28 columns. Both directions share one
 * JsonConverter, which turns the egift list into a JSON string on write and back into a list on
 * read, so both sides must agree on that format. Booleans are stored as the integers 1 and 0, and
 * nullable wrapper values map to SQL NULL.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldarel.common.model.network.response.WalletResponse;
import com.eldarel.wallet.datasource.db.cache.entity.SearchCardRecentEntity;

import converter.JsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchCardRecentDaoImpl implements VoucherDao {
  // Database that every statement and transaction here runs against; the adapters built in the
  // constructor compile their statements on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every call to insert, so each insert goes through
  // the same query text and bind logic.
  private final EntityInsertionAdapter<SearchCardRecentEntity> __insertionAdapterOfSearchCardRecentEntity;

  // One instance serves both the write path (toJson in bind) and the read path (fromJson in
  // getAll); egiftList only round-trips if both calls use the same format.
  private final JsonConverter converter = new JsonConverter();

  // Takes the database from the caller and prepares the statement adapters; no query runs until
  // insert or getAll is called.
  public SearchCardRecentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchCardRecentEntity = new EntityInsertionAdapter<SearchCardRecentEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: position 1 is id, 6 is
        // convertReward, 26 is pageKey and 28 is egiftList, 28 placeholders in all. With OR
        // REPLACE, a row that would break a uniqueness constraint causes the clashing existing row
        // to be deleted and the new one written, instead of an error.
        return "INSERT OR REPLACE INTO `SearchCardRecent` (`id`,`balance`,`balanceName`,`balanceType`,`brand`,`convertReward`,`expiredDate`,`groupName`,`hasExpiry`,`archived`,`image`,`isBalance`,`isBalanceHide`,`isMerchantActive`,`isProgramActive`,`isRegister`,`mId`,`notes`,`number`,`pin`,`pointRate`,`productType`,`programId`,`programName`,`status`,`pageKey`,`egiftMasterId`,`egiftList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchCardRecentEntity value) {
        // id is bound directly with no null check, and it is read back the same way in getAll.
        stmt.bindLong(1, value.getId());
        // Each nullable property follows the same pattern: null becomes bindNull, otherwise the
        // typed bind is used. A null balance is therefore stored as SQL NULL rather than 0.0, and
        // getAll returns it as null again.
        if (value.getBalance() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getBalance());
        }
        if (value.getBalanceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBalanceName());
        }
        if (value.getBalanceType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBalanceType());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBrand());
        }
        // SQLite has no boolean type, so each flag is stored as 1 or 0. getAll turns any nonzero
        // value back into true.
        final int _tmp = value.isConvertReward() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getExpiredDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpiredDate());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupName());
        }
        final int _tmp_1 = value.isHasExpiry() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage());
        }
        final int _tmp_3 = value.isBalance() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        final int _tmp_4 = value.isBalanceHide() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5 = value.isMerchantActive() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6 = value.isProgramActive() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7 = value.isRegister() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        if (value.getMId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMId());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getNotes());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPin());
        }
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getPointRate());
        }
        if (value.getProductType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getProductType());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProgramId());
        }
        if (value.getProgramName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProgramName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStatus());
        }
        // Bound with bindLong and read back in getAll with getInt, where it becomes the int passed
        // to the entity constructor.
        stmt.bindLong(26, value.getPageKey());
        if (value.getEgiftMasterId() == null) {
          stmt.bindNull(27);
        } else {
          // Bound with bindLong when present; getAll reads it back with getInt into an Integer, so
          // a stored NULL stays null rather than becoming 0.
          stmt.bindLong(27, value.getEgiftMasterId());
        }
        // The egift list is stored as a JSON text column. If the converter returns null, SQL NULL
        // is stored, and getAll hands null back to the same converter.
        final String _tmp_8 = converter.toJson(value.getEgiftList());
        if (_tmp_8 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_8);
        }
      }
    };
    // Statement adapter that deletes by id, binding only the entity's id to its single
    // placeholder.
    new EntityDeletionOrUpdateAdapter<SearchCardRecentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SearchCardRecent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchCardRecentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Statement adapter for a full-row update. It rebinds all 28 columns in the same order as the
    // insert, then binds the id again for the WHERE clause.
    new EntityDeletionOrUpdateAdapter<SearchCardRecentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its own changes,
        // rather than replacing rows. Placeholders 1 to 28 are the SET values and 29 is the WHERE
        // id. Both 1 and 29 take value.getId(), so the id column is set to the same value it is
        // matched on.
        return "UPDATE OR ABORT `SearchCardRecent` SET `id` = ?,`balance` = ?,`balanceName` = ?,`balanceType` = ?,`brand` = ?,`convertReward` = ?,`expiredDate` = ?,`groupName` = ?,`hasExpiry` = ?,`archived` = ?,`image` = ?,`isBalance` = ?,`isBalanceHide` = ?,`isMerchantActive` = ?,`isProgramActive` = ?,`isRegister` = ?,`mId` = ?,`notes` = ?,`number` = ?,`pin` = ?,`pointRate` = ?,`productType` = ?,`programId` = ?,`programName` = ?,`status` = ?,`pageKey` = ?,`egiftMasterId` = ?,`egiftList` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchCardRecentEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getBalance() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getBalance());
        }
        if (value.getBalanceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBalanceName());
        }
        if (value.getBalanceType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBalanceType());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBrand());
        }
        // The flags use the same 1/0 encoding as the insert path, so a row written by either
        // statement reads back the same way in getAll.
        final int _tmp = value.isConvertReward() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getExpiredDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpiredDate());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupName());
        }
        final int _tmp_1 = value.isHasExpiry() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2 = value.isArchived() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage());
        }
        final int _tmp_3 = value.isBalance() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        final int _tmp_4 = value.isBalanceHide() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5 = value.isMerchantActive() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6 = value.isProgramActive() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7 = value.isRegister() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        if (value.getMId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMId());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getNotes());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPin());
        }
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getPointRate());
        }
        if (value.getProductType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getProductType());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProgramId());
        }
        if (value.getProgramName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProgramName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStatus());
        }
        stmt.bindLong(26, value.getPageKey());
        if (value.getEgiftMasterId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getEgiftMasterId());
        }
        // Uses the same JSON encoding as the insert path, so an updated egift list decodes through
        // fromJson in getAll just like an inserted one.
        final String _tmp_8 = converter.toJson(value.getEgiftList());
        if (_tmp_8 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_8);
        }
        // Binds the id a second time as the WHERE value. An unbound parameter is NULL in SQLite,
        // and id = NULL matches no row, so leaving this out would make the update change nothing.
        stmt.bindLong(29, value.getId());
      }
    };
  }

  // Writes one entity in its own transaction. The try/finally ends the transaction even if binding
  // or the insert throws; in that case setTransactionSuccessful is skipped, so endTransaction
  // rolls the write back.
  @Override
  public void insert(final SearchCardRecentEntity searchCardRecentEntity) {
    // Fails fast when called from within a suspending transaction, because this blocking method
    // cannot take part in one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchCardRecentEntity.insert(searchCardRecentEntity);
      // Marks the transaction for commit only after the insert returned normally; endTransaction
      // then commits instead of rolling back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads the whole table with no filter or ordering, so row order is whatever SQLite returns. An
  // empty table gives an empty list, never null.
  @Override
  public List<SearchCardRecentEntity> getAll() {
    final String _sql = "SELECT * FROM SearchCardRecent";
    // The query has no placeholders, so the statement is acquired with zero arguments. The pooled
    // query object is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without making a copy of it, and null means no cancellation signal
    // is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here rather than letting the loop read the
      // wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfBalanceName = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceName");
      final int _cursorIndexOfBalanceType = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceType");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfConvertReward = CursorUtil.getColumnIndexOrThrow(_cursor, "convertReward");
      final int _cursorIndexOfExpiredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredDate");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfHasExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExpiry");
      final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfIsBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "isBalance");
      final int _cursorIndexOfIsBalanceHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isBalanceHide");
      final int _cursorIndexOfIsMerchantActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isMerchantActive");
      final int _cursorIndexOfIsProgramActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isProgramActive");
      final int _cursorIndexOfIsRegister = CursorUtil.getColumnIndexOrThrow(_cursor, "isRegister");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mId");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
      final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "programId");
      final int _cursorIndexOfProgramName = CursorUtil.getColumnIndexOrThrow(_cursor, "programName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPageKey = CursorUtil.getColumnIndexOrThrow(_cursor, "pageKey");
      final int _cursorIndexOfEgiftMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "egiftMasterId");
      final int _cursorIndexOfEgiftList = CursorUtil.getColumnIndexOrThrow(_cursor, "egiftList");
      // Presized to the cursor's row count, so adding rows in the loop does not have to grow the
      // list.
      final List<SearchCardRecentEntity> _result = new ArrayList<SearchCardRecentEntity>(_cursor.getCount());
      // Each pass reads one row in full and builds one entity from it. The loop ends when
      // moveToNext finds no further row, so an empty table skips it entirely.
      while(_cursor.moveToNext()) {
        final SearchCardRecentEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final Double _tmpBalance;
        // Nullable columns are checked with isNull first, because getDouble returns a primitive
        // and cannot report NULL. This keeps a stored NULL balance as null in the entity.
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getDouble(_cursorIndexOfBalance);
        }
        final String _tmpBalanceName;
        if (_cursor.isNull(_cursorIndexOfBalanceName)) {
          _tmpBalanceName = null;
        } else {
          _tmpBalanceName = _cursor.getString(_cursorIndexOfBalanceName);
        }
        final String _tmpBalanceType;
        if (_cursor.isNull(_cursorIndexOfBalanceType)) {
          _tmpBalanceType = null;
        } else {
          _tmpBalanceType = _cursor.getString(_cursorIndexOfBalanceType);
        }
        final String _tmpBrand;
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _tmpBrand = null;
        } else {
          _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        }
        final boolean _tmpConvertReward;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConvertReward);
        // Any nonzero stored value counts as true: 1 and 2 both give true, and only 0 gives false.
        _tmpConvertReward = _tmp != 0;
        final String _tmpExpiredDate;
        if (_cursor.isNull(_cursorIndexOfExpiredDate)) {
          _tmpExpiredDate = null;
        } else {
          _tmpExpiredDate = _cursor.getString(_cursorIndexOfExpiredDate);
        }
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final boolean _tmpHasExpiry;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasExpiry);
        _tmpHasExpiry = _tmp_1 != 0;
        final boolean _tmpArchived;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfArchived);
        _tmpArchived = _tmp_2 != 0;
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final boolean _tmpIsBalance;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsBalance);
        _tmpIsBalance = _tmp_3 != 0;
        final boolean _tmpIsBalanceHide;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBalanceHide);
        _tmpIsBalanceHide = _tmp_4 != 0;
        final boolean _tmpIsMerchantActive;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsMerchantActive);
        _tmpIsMerchantActive = _tmp_5 != 0;
        final boolean _tmpIsProgramActive;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsProgramActive);
        _tmpIsProgramActive = _tmp_6 != 0;
        final boolean _tmpIsRegister;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRegister);
        _tmpIsRegister = _tmp_7 != 0;
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfMId);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        final String _tmpPin;
        if (_cursor.isNull(_cursorIndexOfPin)) {
          _tmpPin = null;
        } else {
          _tmpPin = _cursor.getString(_cursorIndexOfPin);
        }
        final Double _tmpPointRate;
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getDouble(_cursorIndexOfPointRate);
        }
        final String _tmpProductType;
        if (_cursor.isNull(_cursorIndexOfProductType)) {
          _tmpProductType = null;
        } else {
          _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
        }
        final String _tmpProgramId;
        if (_cursor.isNull(_cursorIndexOfProgramId)) {
          _tmpProgramId = null;
        } else {
          _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        }
        final String _tmpProgramName;
        if (_cursor.isNull(_cursorIndexOfProgramName)) {
          _tmpProgramName = null;
        } else {
          _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final int _tmpPageKey;
        // pageKey is read with no null check and passed to the entity as an int, matching the
        // bindLong used on insert.
        _tmpPageKey = _cursor.getInt(_cursorIndexOfPageKey);
        final Integer _tmpEgiftMasterId;
        // The isNull check keeps a NULL master id as null; otherwise getInt is boxed into an
        // Integer.
        if (_cursor.isNull(_cursorIndexOfEgiftMasterId)) {
          _tmpEgiftMasterId = null;
        } else {
          _tmpEgiftMasterId = _cursor.getInt(_cursorIndexOfEgiftMasterId);
        }
        final List<WalletResponse.EgiftList> _tmpEgiftList;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfEgiftList)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfEgiftList);
        }
        // The raw JSON string, or null for a NULL column, goes to the same converter that encoded
        // it, and its result is passed to the entity unchanged.
        _tmpEgiftList = converter.fromJson(_tmp_8);
        // Constructor arguments follow the column order of the INSERT, 28 values in all. Adding a
        // column means updating the insert, the update, the column lookups and this call together.
        _item = new SearchCardRecentEntity(_tmpId,_tmpBalance,_tmpBalanceName,_tmpBalanceType,_tmpBrand,_tmpConvertReward,_tmpExpiredDate,_tmpGroupName,_tmpHasExpiry,_tmpArchived,_tmpImage,_tmpIsBalance,_tmpIsBalanceHide,_tmpIsMerchantActive,_tmpIsProgramActive,_tmpIsRegister,_tmpMId,_tmpNotes,_tmpNumber,_tmpPin,_tmpPointRate,_tmpProductType,_tmpProgramId,_tmpProgramName,_tmpStatus,_tmpPageKey,_tmpEgiftMasterId,_tmpEgiftList);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws: the cursor is closed and the query object goes
      // back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converter classes that must be supplied from outside; the JSON converter used here
  // is created by this class in its own field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
