/*
 * Persists Document rows through Room. bindDocument and readDocument map a Document to and from
 * its four columns: id, type, createdAt and isDeleted. The suspend methods run that mapping on
 * Room's coroutine executor. insertDocument and updateDocument both use bindDocument for their
 * first four placeholders, with the update binding the id again for its WHERE clause, and each
 * runs in its own transaction. getDocument reads back at most one row: the newest one of a given
 * type.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.dao.DocumentDao;
import com.eldarel.wallet.datasource.db.cache.entity.Document;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of DocumentDao over the Document table.
 */
public final class DocumentDaoImpl implements DocumentDao {
    private final RoomDatabase database;
    /**
     * Built once per DAO. Each adapter supplies its SQL through createQuery and fills the
     * placeholders through bind.
     */
    private final EntityInsertionAdapter<Document> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Document> updateAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public DocumentDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Document>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: if an existing row conflicts on a unique key, that row is deleted
                // and this one is written, so inserting a document again overwrites it.
                return "INSERT OR REPLACE INTO `Document` (`id`,`type`,`createdAt`,`isDeleted`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Document entity) {
                bindDocument(statement, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Document>(database) {
            @Override
            public String createQuery() {
                // OR ABORT: a constraint failure aborts the statement and throws. A document whose
                // id matches no row updates nothing and raises no error.
                return "UPDATE OR ABORT `Document` SET `id` = ?,`type` = ?,`createdAt` = ?,`isDeleted` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Document entity) {
                bindDocument(statement, entity);
                // Slot 5 is the WHERE id. Slot 1 sets id to the same value, so the row keeps its
                // key.
                statement.bindLong(5, entity.getId());
            }
        };
    }

    static void bindDocument(final SupportSQLiteStatement statement, final Document entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getType());
        }
        if (entity.getCreatedAt() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getCreatedAt());
        }
        // isDeleted is a nullable Boolean: true is stored as 1, false as 0 and null as SQL NULL.
        // readDocument turns NULL back into null, not false.
        if (entity.isDeleted() == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, entity.isDeleted() ? 1 : 0);
        }
    }

    static Document readDocument(final Cursor cursor) {
        // Columns are found by name, so the column order of SELECT * does not matter. A missing
        // column throws IllegalArgumentException.
        final int _isDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
        return new Document(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")),
                cursor.isNull(_isDeleted) ? null : cursor.getInt(_isDeleted) != 0);
    }

    @Override
    public Object insertDocument(final Document document, final Continuation<? super Unit> continuation) {
        // true asks Room for its transaction executor. The explicit begin,
        // setTransactionSuccessful and end still decide the commit: if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(document);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateDocument(final Document document, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    updateAdapter.handle(document);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getDocument(final String type, final Continuation<? super Document> continuation) {
        // createdAt is read and written as text, so desc orders by string comparison. The first
        // row is the one with the greatest createdAt string for that type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from Document WHERE type = ? order by createdAt desc limit 1", 1);
        _statement.bindString(1, type);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Document>() {
            @Override
            public Document call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // When no row has this type, the result is null instead of an exception.
                    return _cursor.moveToFirst() ? readDocument(_cursor) : null;
                } finally {
                    _cursor.close();
                    // The acquired statement goes back to Room right after the single read,
                    // because this query runs only once.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
