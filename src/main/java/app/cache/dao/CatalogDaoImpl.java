/*
 * Stores and observes Category rows through Room's runtime classes. The insertion adapter built in
 * the constructor writes all seven columns with INSERT OR REPLACE. getRecords returns LiveData
 * that Room re-runs whenever Category changes. The update and delete calls share execute, which
 * compiles, binds and runs one statement in a transaction. The suspending methods go through
 * CoroutinesRoom, which runs the work off the caller's thread and resumes the given continuation
 * with the result.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.eldarel.wallet.datasource.db.cache.entity.Category;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of CardRecordDao over CacheDatabase's Category table.
 */
public final class CatalogDaoImpl implements CardRecordDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Category> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public CatalogDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Category>(database) {
            @Override
            public String createQuery() {
                // The placeholders follow the column list, so bind must use the same positions,
                // from programId at 1 to type at 7.
                return "INSERT OR REPLACE INTO `Category` (`programId`,`id`,`label`,`name`,`position`,`catalogType`,`type`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Category entity) {
                statement.bindString(1, entity.getProgramId());
                statement.bindLong(2, entity.getId());
                // label and name may be null and are bound as SQL NULL; the other strings are
                // bound directly.
                if (entity.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getLabel());
                }
                if (entity.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getName());
                }
                statement.bindLong(5, entity.getPosition());
                statement.bindString(6, entity.getCatalogType());
                statement.bindString(7, entity.getType());
            }
        };
    }

    @Override
    public LiveData<List<Category>> getRecords(final String number, final String type) {
        // acquire takes a pooled query sized for two arguments; finalize returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Category WHERE associatedNumber = ? AND type = ?", 2);
        _statement.bindString(1, number);
        _statement.bindString(2, type);
        // false runs the query outside a transaction. The callable is re-run each time Category is
        // invalidated while the LiveData is active.
        return database.getInvalidationTracker().createLiveData(new String[] {"Category"}, false, new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up once per query, then each row is built in
                    // constructor order, so the Category constructor and these reads must stay
                    // aligned.
                    final int _programId = CursorUtil.getColumnIndexOrThrow(_cursor, "programId");
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _label = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
                    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _position = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _catalogType = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogType");
                    final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new Category(_cursor.getString(_programId), _cursor.getInt(_id), _cursor.getString(_label),
                                _cursor.getString(_name), _cursor.getInt(_position), _cursor.getString(_catalogType), _cursor.getString(_type)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object insertRecords(final Category[] record, final Continuation<? super long[]> continuation) {
        // true makes the callable run on Room's transaction executor; the begin and end calls
        // inside it open the actual transaction.
        return CoroutinesRoom.execute(database, true, new Callable<long[]>() {
            @Override
            public long[] call() throws Exception {
                database.beginTransaction();
                try {
                    // Returns one row id per record, in the order given; an empty array inserts
                    // nothing and returns an empty array.
                    final long[] _result = insertionAdapter.insertAndReturnIdsArray(record);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateRecord(final String number, final String type, final Continuation<? super Unit> continuation) {
        // Arguments follow placeholder order, type for SET and number for WHERE:
        // updateRecord("123", "GOLD") sets associatedType to GOLD where associatedNumber is 123.
        return execute("UPDATE Category SET associatedType = ? WHERE associatedNumber = ?", continuation, type, number);
    }

    @Override
    public Object deleteRecords(final String identifier, final String type, final Continuation<? super Unit> continuation) {
        // In SQL, || binds tighter than LIKE, so the pattern is '%#' followed by the identifier.
        // For "42" this matches "42" itself or any value ending in "#42", limited to the given
        // type and to rewardType other than 'QR'. The identifier is passed twice to fill both
        // placeholders.
        return execute("DELETE FROM Category WHERE (associatedNumber = ? OR associatedNumber LIKE '%#' || ?) AND type = ? AND rewardType != 'QR'",
                continuation, identifier, identifier, type);
    }

    /**
     * Binds every argument as a string at positions 1, 2 and so on. The statement is compiled
     * before the transaction starts and is closed in finally after the transaction ends, whether
     * or not the update throws.
     */
    private Object execute(final String sql, final Continuation<? super Unit> continuation, final String... args) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = database.compileStatement(sql);
                for (int _i = 0; _i < args.length; _i++) {
                    _stmt.bindString(_i + 1, args[_i]);
                }
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    _stmt.close();
                }
            }
        }, continuation);
    }
}
