/*
 * Stores and reads DetailEntity rows in a Room database, each row identified by its code and type
 * pair. The constructor builds three statement adapters (insert-or-replace, delete and update)
 * that all bind the key through bindKey. Each write method wraps one adapter call in its own
 * transaction. Both reads go through query, which acquires a pooled RoomSQLiteQuery with the two
 * key arguments, and read, which turns the cursor into entities. observeDetail reruns that query
 * whenever the DetailEntity table changes, while fetchDetail runs it once in a coroutine and
 * yields the first row or null.
 */
package app.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

import app.data.model.DetailEntity;

import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of DetailDao over CatalogDatabase's DetailEntity table, keyed by
 * code and type.
 */
public final class DetailDaoImpl implements DetailDao {
    /**
     * query binds code at index 1 and type at index 2, so the placeholders here must stay in that
     * order.
     */
    private static final String SELECT_BY_CODE_AND_TYPE = "SELECT * FROM DetailEntity WHERE code = ? AND type = ?";

    private final RoomDatabase database;
    private final EntityInsertionAdapter<DetailEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<DetailEntity> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<DetailEntity> updateAdapter;

    /**
     * Empty because both columns are a plain string and int that need no type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public DetailDaoImpl(final RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means inserting a code/type pair that is already stored replaces that
        // row instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<DetailEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DetailEntity` (`code`,`type`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final DetailEntity entity) {
                bindKey(statement, 1, entity);
            }
        };
        // Deletes the single row whose code and type match the entity; a key that is not stored
        // deletes nothing and throws nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DetailEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `DetailEntity` WHERE `code` = ? AND `type` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final DetailEntity entity) {
                bindKey(statement, 1, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DetailEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `DetailEntity` SET `code` = ?,`type` = ? WHERE `code` = ? AND `type` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final DetailEntity entity) {
                // Positions 1–2 fill the SET values and positions 3–4 the WHERE key, both taken
                // from the same entity.
                bindKey(statement, 1, entity);
                bindKey(statement, 3, entity);
            }
        };
    }

    /**
     * Fills two neighbouring placeholders: with index 3, code goes to 3 and type to 4.
     */
    private static void bindKey(final SupportSQLiteStatement statement, final int index, final DetailEntity entity) {
        statement.bindString(index, entity.getCode());
        statement.bindLong(index + 1, entity.getType());
    }

    @Override
    public int insert(final DetailEntity obj) {
        // These blocking writes must not run inside a suspending Room transaction; Room checks
        // that here before opening its own.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The cast to int keeps only the low 32 bits of the returned row id.
            final long _result = insertionAdapter.insertAndReturnId(obj);
            // Only a transaction marked successful is committed by endTransaction; if the write
            // throws, finally ends it unmarked and the change is rolled back.
            database.setTransactionSuccessful();
            return (int) _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final DetailEntity obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The count of changed rows is dropped, so an entity whose key is not stored leaves
            // the table as it was, without error.
            updateAdapter.handle(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final DetailEntity obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<? extends DetailEntity> obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Every element goes through the same statement in this one transaction, so either the
            // whole list is stored or, on an exception, none of it.
            insertionAdapter.insert(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<DetailEntity>> observeDetail(final String code, final int type) {
        final RoomSQLiteQuery _statement = query(code, type);
        // The LiveData reruns the callable each time the DetailEntity table is invalidated, but
        // only while it is observed.
        return database.getInvalidationTracker().createLiveData(new String[] {"DetailEntity"}, false, new Callable<List<DetailEntity>>() {
            @Override
            public List<DetailEntity> call() throws Exception {
                return read(_statement);
            }

            // The pooled statement is reused for every rerun, so it goes back to the pool only
            // when this callable is garbage-collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object fetchDetail(final String code, final int type, final Continuation<? super DetailEntity> continuation) {
        final RoomSQLiteQuery _statement = query(code, type);
        // The signal lets cancelling the calling coroutine interrupt a query that is still
        // running.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DetailEntity>() {
            @Override
            public DetailEntity call() throws Exception {
                try {
                    final List<DetailEntity> _rows = read(_statement);
                    // Code and type together form the primary key, so at most one row matches; no
                    // row gives null.
                    return _rows.isEmpty() ? null : _rows.get(0);
                } finally {
                    // Released after this single run whether the read succeeds or throws; the
                    // statement must not be used again afterwards.
                    _statement.release();
                }
            }
        }, continuation);
    }

    private static RoomSQLiteQuery query(final String code, final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_BY_CODE_AND_TYPE, 2);
        _statement.bindString(1, code);
        _statement.bindLong(2, type);
        return _statement;
    }

    private List<DetailEntity> read(final RoomSQLiteQuery _statement) {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _code = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // Sizing the list to the cursor's row count avoids regrowing it while rows are added.
            final List<DetailEntity> _result = new ArrayList<DetailEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new DetailEntity(_cursor.getString(_code), _cursor.getInt(_type)));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
