/*
 * Reads and writes the cached open-membership list in the OpenMembership table. insertAll upserts
 * rows in one transaction through an insertion adapter that binds each entity's 17 fields, and
 * clear deletes every row with a shared statement. Each read wraps its query in the callable from
 * reader, which maps cursor rows to OpenMembership objects. Room reruns that callable whenever the
 * table changes, so LiveData and Flow observers get a fresh list sorted by `index` after each
 * insertAll or clear.
 */
package com.eldarel.wallet.datasource.db.app;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.history.HistoryDao;
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-shaped implementation of HistoryDao over CacheDatabase's OpenMembership table.
 */
public final class HistoryDaoImpl implements HistoryDao {
    /**
     * The tables that the observable queries watch; a write to OpenMembership makes Room rerun the
     * reader.
     */
    private static final String[] TABLES = new String[] {"OpenMembership"};

    private final RoomDatabase database;
    private final EntityInsertionAdapter<OpenMembership> insertionAdapter;
    private final SharedSQLiteStatement clearStatement;

    /**
     * Every column holds an int, real or text value, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public HistoryDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Built once per DAO and reused by each insertAll. OR REPLACE makes a row whose id already
        // exists overwrite the stored row instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<OpenMembership>(database) {
            @Override
            public String createQuery() {
                // `index` is backquoted because INDEX is an SQL keyword; the 17 names must stay in
                // the same order as the bind calls below.
                return "INSERT OR REPLACE INTO `OpenMembership` (`id`,`countryCode`,`categoryId`,`categoryName`,`iconUrl`,`isLocked`,`isSubscription`,`merchantName`,`programId`,`programName`,`subscriptionPriceTag`,`updatedAt`,`createdAt`,`registered`,`index`,`customerBenefit`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final OpenMembership entity) {
                // Placeholders are numbered from 1. Booleans are stored as 1 or 0, and nullable
                // strings go through bindString, which writes NULL for null.
                statement.bindLong(1, entity.getId());
                bindString(statement, 2, entity.getCountryCode());
                statement.bindLong(3, entity.getCategoryId());
                statement.bindString(4, entity.getCategoryName());
                bindString(statement, 5, entity.getIconUrl());
                statement.bindLong(6, entity.isLocked() ? 1 : 0);
                statement.bindLong(7, entity.isSubscription() ? 1 : 0);
                bindString(statement, 8, entity.getMerchantName());
                bindString(statement, 9, entity.getProgramId());
                bindString(statement, 10, entity.getProgramName());
                bindString(statement, 11, entity.getSubscriptionPriceTag());
                bindString(statement, 12, entity.getUpdatedAt());
                bindString(statement, 13, entity.getCreatedAt());
                // registered keeps three states (NULL, 1 or 0), which reader turns back into null,
                // true or false.
                if (entity.getRegistered() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getRegistered() ? 1 : 0);
                }
                statement.bindLong(15, entity.getIndex());
                bindString(statement, 16, entity.getCustomerBenefit());
                // A null distance is stored as NULL, so it reads back as null rather than 0.0.
                if (entity.getDistance() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindDouble(17, entity.getDistance());
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM OpenMembership";
            }
        };
    }

    /**
     * Passes only non-null text to the statement's bindString; null becomes SQL NULL.
     */
    private static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insertAll(final List<OpenMembership> memberships) {
        // Room's check that this blocking write is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any row fails, endTransaction runs without
        // setTransactionSuccessful and rolls back, so no partial list is stored.
        database.beginTransaction();
        try {
            insertionAdapter.insert(memberships);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The DELETE is compiled once and shared; the finally block returns it with release even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(_stmt);
        }
    }

    @Override
    public Flow<List<OpenMembership>> observeAll() {
        // Emits the list ordered by `index`, then a new list after each change to OpenMembership;
        // the 0 means the query takes no arguments.
        return CoroutinesRoom.createFlow(database, false, TABLES, reader(RoomSQLiteQuery.acquire("SELECT * FROM OpenMembership ORDER BY `index`", 0)));
    }

    @Override
    public LiveData<List<OpenMembership>> getByIds(final int[] ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM OpenMembership WHERE id IN (");
        // One placeholder per id, e.g. ids [4, 9] gives id IN (?,?); the query is acquired with
        // that many argument slots.
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(") ORDER BY `index`");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.length);
        int _argIndex = 1;
        for (int _item : ids) {
            _statement.bindLong(_argIndex++, _item);
        }
        // The false means the query runs outside a transaction; while observed, the LiveData
        // reruns it whenever OpenMembership changes.
        return database.getInvalidationTracker().createLiveData(TABLES, false, reader(_statement));
    }

    @Override
    public LiveData<List<OpenMembership>> searchByQuery(final String query) {
        // Substring match on either name, e.g. "cof" matches a programName of "Coffee Club", since
        // SQLite's LIKE ignores ASCII case. A % or _ in the query also acts as a wildcard; the
        // same text is bound once for each LIKE.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OpenMembership WHERE programName LIKE '%' || ? || '%' OR merchantName LIKE '%' || ? || '%' ORDER BY `index`", 2);
        _statement.bindString(1, query);
        _statement.bindString(2, query);
        return database.getInvalidationTracker().createLiveData(TABLES, false, reader(_statement));
    }

    @Override
    public LiveData<List<OpenMembership>> observeById(final int id) {
        // Gives a list of at most one row, because id is the primary key; the list is empty when
        // no row has that id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OpenMembership WHERE id = ?", 1);
        _statement.bindLong(1, id);
        return database.getInvalidationTracker().createLiveData(TABLES, false, reader(_statement));
    }

    /**
     * Wraps a bound query in the callable that Room runs on each load and reload; every run reuses
     * the same statement.
     */
    private Callable<List<OpenMembership>> reader(final RoomSQLiteQuery _statement) {
        return new Callable<List<OpenMembership>>() {
            @Override
            public List<OpenMembership> call() throws Exception {
                // The false means the cursor is not copied into memory first; the null means there
                // is no cancellation signal.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run; a missing column throws
                    // instead of reading the wrong field.
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _countryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _categoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    final int _categoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
                    final int _iconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
                    final int _isLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
                    final int _isSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscription");
                    final int _merchantName = CursorUtil.getColumnIndexOrThrow(_cursor, "merchantName");
                    final int _programId = CursorUtil.getColumnIndexOrThrow(_cursor, "programId");
                    final int _programName = CursorUtil.getColumnIndexOrThrow(_cursor, "programName");
                    final int _subscriptionPriceTag = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionPriceTag");
                    final int _updatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final int _createdAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _registered = CursorUtil.getColumnIndexOrThrow(_cursor, "registered");
                    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _customerBenefit = CursorUtil.getColumnIndexOrThrow(_cursor, "customerBenefit");
                    final int _distance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
                    // Sized to the row count; an empty table gives an empty list, not null.
                    final List<OpenMembership> _result = new ArrayList<OpenMembership>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Any non-zero value reads back as true. registered and distance are
                        // checked with isNull first, because getInt and getDouble would turn NULL
                        // into 0.
                        _result.add(new OpenMembership(_cursor.getInt(_id), _cursor.getString(_countryCode),
                                _cursor.getInt(_categoryId), _cursor.getString(_categoryName), _cursor.getString(_iconUrl),
                                _cursor.getInt(_isLocked) != 0, _cursor.getInt(_isSubscription) != 0,
                                _cursor.getString(_merchantName), _cursor.getString(_programId), _cursor.getString(_programName),
                                _cursor.getString(_subscriptionPriceTag), _cursor.getString(_updatedAt), _cursor.getString(_createdAt),
                                _cursor.isNull(_registered) ? null : _cursor.getInt(_registered) != 0,
                                _cursor.getInt(_index), _cursor.getString(_customerBenefit),
                                _cursor.isNull(_distance) ? null : _cursor.getDouble(_distance)));
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when mapping throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to Room only when the callable is garbage collected,
                // because every rerun needs it.
                _statement.release();
            }
        };
    }
}
