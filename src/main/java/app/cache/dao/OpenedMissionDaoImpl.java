/*
 * Reads and writes OpenedMissionAct rows through Room, linking a card number, a mission id and a
 * time. A row goes in through insertionAdapter inside a transaction on Room's coroutine executor.
 * observe hands back a Flow that runs its SELECT again whenever Room reports the table changed.
 * Both paths share the one RoomDatabase given to the constructor, and the entity's opened time
 * travels in the updatedAt column both ways.
 */
package app.cache.dao;

import android.database.Cursor;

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

import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room-shaped implementation of TransactionDao over CacheDatabase's OpenedMissionAct table.
 */
public final class OpenedMissionDaoImpl implements TransactionDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CachedMissionEntity> insertionAdapter;

    /**
     * Nothing in the bind or read code needs a type converter, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public OpenedMissionDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CachedMissionEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that clashes on the table's key overwrite the stored
                // row instead of failing.
                return "INSERT OR REPLACE INTO `OpenedMissionAct` (`cardNumber`,`missionId`,`updatedAt`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CachedMissionEntity entity) {
                statement.bindString(1, entity.getCardNumber());
                statement.bindLong(2, entity.getMissionId());
                // The entity's opened time fills updatedAt; observe reads updatedAt back into the
                // same constructor slot.
                statement.bindLong(3, entity.getOpenedAt());
            }
        };
    }

    @Override
    public Object insert(final CachedMissionEntity entity, final Continuation<? super Long> continuation) {
        // Passing true runs the callable on Room's transaction executor, so the write does not
        // block the caller's thread; the new row id reaches the caller through the continuation.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    final long _result = insertionAdapter.insertAndReturnId(entity);
                    // Without this mark, endTransaction in the finally block rolls the insert
                    // back; an exception from the adapter skips this line and so undoes the write.
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<List<CachedMissionEntity>> observe(final String cardNumber) {
        // The card number is bound once here, so the returned Flow stays tied to that card for its
        // whole life.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OpenedMissionAct WHERE cardNumber = ?", 1);
        _statement.bindString(1, cardNumber);
        // Listing OpenedMissionAct makes Room run call again and emit a fresh list after each
        // write to that table, including one made by insert.
        return CoroutinesRoom.createFlow(database, false, new String[] {"OpenedMissionAct"}, new Callable<List<CachedMissionEntity>>() {
            @Override
            public List<CachedMissionEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNumber");
                    final int _missionId = CursorUtil.getColumnIndexOrThrow(_cursor, "missionId");
                    final int _updatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final List<CachedMissionEntity> _result = new ArrayList<CachedMissionEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new CachedMissionEntity(_cursor.getString(_cardNumber), _cursor.getInt(_missionId), _cursor.getLong(_updatedAt)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room only when this callable is collected, because
                // every re-run of call reuses it.
                _statement.release();
            }
        });
    }
}
