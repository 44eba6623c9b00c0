/*
 * Stores and looks up RecordEntity rows, which hold only an id. saveRecord inserts or replaces a
 * row in its own blocking transaction. loadRecord looks one up by id in a coroutine and returns
 * null when it is not stored.
 */
package app.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.eldarel.catalog.datasource.entities.RecordEntity;

import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of RecordDao over CatalogDatabase's RecordEntity table.
 */
public final class RecordDaoImpl implements RecordDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<RecordEntity> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public RecordDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RecordEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes saving an id that is already stored replace that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `RecordEntity` (`id`) VALUES (?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final RecordEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
    }

    @Override
    public void saveRecord(final RecordEntity dto) {
        // Blocking write that must not run inside a suspending Room transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(dto);
            // If the insert throws, the transaction ends unmarked in finally and nothing is
            // stored.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Object loadRecord(final int id, final Continuation<? super RecordEntity> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RecordEntity WHERE id = ?", 1);
        _statement.bindLong(1, id);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs the lookup through CoroutinesRoom, and the signal lets cancelling the calling
        // coroutine interrupt the query.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<RecordEntity>() {
            @Override
            public RecordEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // An empty result leaves the cursor unable to move to a first row, so an
                    // unknown id gives null.
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }
                    return new RecordEntity(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
                } finally {
                    // The cursor is closed and the pooled query released on every path, found or
                    // not; the query cannot be reused afterwards.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
