/*
 * Reads and writes Loyalty rows in the voucher table, whose columns are id, cardno and isDeleted.
 * Inserts go through one insertion adapter. The suspend deletes share execute, which binds
 * arguments by type and runs one statement in a transaction. getLoyaltyLive exposes a LiveData
 * that Room queries again whenever the voucher table changes, and deleteLoyalty is the one
 * blocking method.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.dao.LoyaltyDao;
import com.eldarel.wallet.datasource.db.cache.entity.Loyalty;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of LoyaltyDao over the `voucher` table.
 */
public final class LoyaltyDaoImpl implements LoyaltyDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Loyalty> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public LoyaltyDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Loyalty>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: in a list insert, each row that conflicts on a unique key is
                // replaced by the new one, all inside one transaction.
                return "INSERT OR REPLACE INTO `voucher` (`id`,`cardno`,`isDeleted`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Loyalty entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getCardno() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCardno());
                }
                if (entity.isDeleted() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.isDeleted() ? 1 : 0);
                }
            }
        };
    }

    @Override
    public void deleteLoyalty(final String number) {
        // Fails fast if called from a coroutine inside a suspending Room transaction, since this
        // method runs on the caller's thread rather than on Room's executor.
        database.assertNotSuspendingTransaction();
        // Deletes every voucher whose cardno matches no CardDetail number. With cards A and B
        // cached, a voucher for C is removed and vouchers for A stay. A NULL cardno row is kept
        // while CardDetail has rows.
        final SupportSQLiteStatement _stmt = database.compileStatement("DELETE FROM voucher WHERE cardno NOT IN (SELECT number FROM CardDetail)");
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is closed after endTransaction even if the delete threw. An
            // IOException from close is swallowed, so it cannot hide how the delete ended.
            closeQuietly(_stmt);
        }
    }

    private static void closeQuietly(final SupportSQLiteStatement stmt) {
        try {
            stmt.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public Object insertLoyalty(final List<Loyalty> loyalty, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(loyalty);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<Loyalty>> getLoyaltyLive(final String number) {
        // The IS NULL test is needed because NULL != 1 gives NULL in SQL, which would drop rows
        // never marked either way.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from voucher WHERE cardno = ? AND (isDeleted IS NULL OR isDeleted != 1)", 1);
        _statement.bindString(1, number);
        // Room runs the Callable again each time the voucher table is invalidated while the
        // LiveData is observed. false means the query runs outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"voucher"}, false, new Callable<List<Loyalty>>() {
            @Override
            public List<Loyalty> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cardno = CursorUtil.getColumnIndexOrThrow(_cursor, "cardno");
                    final int _isDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
                    final List<Loyalty> _result = new ArrayList<Loyalty>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new Loyalty(_cursor.getLong(_id), _cursor.getString(_cardno),
                                _cursor.isNull(_isDeleted) ? null : _cursor.getInt(_isDeleted) != 0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The acquired statement is kept for every re-run and released only when the
                // Callable is garbage collected.
                _statement.release();
            }
        });
    }

    @Override
    public Object deleteLoyaltyByIds(final List<Long> ids, final Continuation<? super Unit> continuation) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM voucher WHERE id IN (");
        // One ? per id: ids [3, 7] give DELETE FROM voucher WHERE id IN (?,?), bound to 3 and 7 in
        // that order.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        return execute(_stringBuilder.toString(), continuation, ids.toArray());
    }

    @Override
    public Object deleteLoyaltyByNumber(final String number, final Continuation<? super Unit> continuation) {
        return execute("DELETE FROM voucher WHERE cardno = ?", continuation, number);
    }

    /**
     * Binds args by position from 1. Long values use bindLong and anything else is cast to String,
     * so callers pass only Long or String.
     */
    private Object execute(final String sql, final Continuation<? super Unit> continuation, final Object... args) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Compiled inside the Callable, so it runs on Room's executor. It is closed in
                // finally after the transaction ends, even when the delete throws.
                final SupportSQLiteStatement _stmt = database.compileStatement(sql);
                for (int _i = 0; _i < args.length; _i++) {
                    if (args[_i] instanceof Long) {
                        _stmt.bindLong(_i + 1, (Long) args[_i]);
                    } else {
                        _stmt.bindString(_i + 1, (String) args[_i]);
                    }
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
