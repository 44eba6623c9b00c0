/*
 * Keeps the stored pages of featured product lists in the UserCard table and reads them back. A
 * row's primary key is cardId, sort, page and size, but the reads and the list delete also match
 * on limit through `limit` IS ?, so a list is the set of pages sharing card, sort and limit.
 * bindLimit is the one place that turns a null limit into SQL NULL, and every statement that
 * carries a limit uses it. Writes are blocking calls, each in its own transaction. Reads either
 * return LiveData that reruns the list query on any UserCard change, or run once through
 * CoroutinesRoom, returning rows ordered by page.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.data.model.UserCard;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of ListingDao over CatalogDatabase's UserCard table: the stored pages
 * of a card's featured product list. A list is matched by card, sort and limit; `limit` IS ? also
 * matches a list stored with no limit when null is asked for.
 */
public final class ListingDaoImpl implements ListingDao {
    /**
     * IS treats two NULLs as equal, so asking with a null limit finds pages stored without one,
     * while a limit of 10 finds only pages stored with 10. The column is quoted because LIMIT is
     * an SQL keyword.
     */
    private static final String SELECT_LIST = "SELECT * FROM UserCard WHERE cardId = ? AND sort = ? AND `limit` IS ? ORDER BY page";

    private final RoomDatabase database;
    private final EntityInsertionAdapter<UserCard> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<UserCard> updateAdapter;
    private final SharedSQLiteStatement deleteListStatement;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ListingDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UserCard>(database) {
            @Override
            public String createQuery() {
                // The primary key leaves out limit, so storing a page with the same card, sort,
                // page and size replaces the stored one, including its limit.
                return "INSERT OR REPLACE INTO `UserCard` (`cardId`,`sort`,`limit`,`page`,`size`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final UserCard entity) {
                bindAll(statement, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserCard>(database) {
            @Override
            public String createQuery() {
                // bindAll fills the SET values at 1–5, and 6–9 bind the four key columns from the
                // same entity, so the update finds its row by key and can overwrite only limit.
                return "UPDATE OR ABORT `UserCard` SET `cardId` = ?,`sort` = ?,`limit` = ?,`page` = ?,`size` = ? WHERE `cardId` = ? AND `sort` = ? AND `page` = ? AND `size` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final UserCard entity) {
                bindAll(statement, entity);
                statement.bindString(6, entity.getCardId());
                statement.bindString(7, entity.getSort());
                statement.bindLong(8, entity.getPage());
                statement.bindLong(9, entity.getSize());
            }
        };
        // One compiled statement shared by every call of deleteFeaturedProduct through acquire and
        // release.
        this.deleteListStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM UserCard WHERE cardId = ? AND sort = ? AND `limit` IS ?";
            }
        };
    }

    /**
     * The order of binds follows both the insert column list and the update SET list.
     */
    private static void bindAll(final SupportSQLiteStatement statement, final UserCard entity) {
        statement.bindString(1, entity.getCardId());
        statement.bindString(2, entity.getSort());
        bindLimit(statement, 3, entity.getLimit());
        statement.bindLong(4, entity.getPage());
        statement.bindLong(5, entity.getSize());
    }

    /**
     * A null Integer passed straight to bindLong would be unboxed and throw NullPointerException,
     * so null is bound as SQL NULL instead.
     */
    private static void bindLimit(final SupportSQLiteProgram statement, final int index, final Integer limit) {
        if (limit == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, limit);
        }
    }

    /**
     * The same three arguments back the LiveData read and both one-shot fetches.
     */
    private static RoomSQLiteQuery listQuery(final String cardId, final String sort, final Integer limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_LIST, 3);
        _statement.bindString(1, cardId);
        _statement.bindString(2, sort);
        bindLimit(_statement, 3, limit);
        return _statement;
    }

    @Override
    public LiveData<List<UserCard>> observeFeaturedProductList(final String cardId, final String sort, final Integer limit) {
        final RoomSQLiteQuery _statement = listQuery(cardId, sort, limit);
        // The LiveData reruns the query on each UserCard invalidation while observed, and the
        // pooled statement is released only when the callable is garbage-collected.
        return database.getInvalidationTracker().createLiveData(new String[] {"UserCard"}, false, new Callable<List<UserCard>>() {
            @Override
            public List<UserCard> call() throws Exception {
                return read(_statement);
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object fetchFilteredFeatured(final String cardId, final String sort, final Integer limit,
            final Continuation<? super List<UserCard>> continuation) {
        // The same query runs once here and in fetchFeaturedProductList, giving the list's pages
        // in page order; an unknown list gives an empty list.
        return fetchList(listQuery(cardId, sort, limit), continuation);
    }

    @Override
    public Object fetchFeaturedProductList(final String cardId, final String sort, final Integer limit,
            final Continuation<? super List<UserCard>> continuation) {
        return fetchList(listQuery(cardId, sort, limit), continuation);
    }

    @Override
    public Object fetchItem(final String cardId, final int page, final int size, final String sort, final Integer limit,
            final Continuation<? super UserCard> continuation) {
        // The first four arguments cover the whole primary key, so at most one row matches, and it
        // is returned only if its limit also matches the one asked for.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserCard WHERE cardId = ? AND page = ? AND size = ? AND sort = ? AND `limit` IS ?", 5);
        _statement.bindString(1, cardId);
        _statement.bindLong(2, page);
        _statement.bindLong(3, size);
        _statement.bindString(4, sort);
        bindLimit(_statement, 5, limit);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<UserCard>() {
            @Override
            public UserCard call() throws Exception {
                try {
                    final List<UserCard> _rows = read(_statement);
                    // A page that is not stored, or is stored with another limit, gives null.
                    return _rows.isEmpty() ? null : _rows.get(0);
                } finally {
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteFeaturedProduct(final String cardId, final String sort, final Integer limit,
            final Continuation<? super Unit> continuation) {
        // The true flag runs this write in a transaction; unlike the reads, no cancellation signal
        // is passed.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is bound again on every call because it is reused; release
                // in finally returns it even when the delete throws.
                final SupportSQLiteStatement _stmt = deleteListStatement.acquire();
                _stmt.bindString(1, cardId);
                _stmt.bindString(2, sort);
                bindLimit(_stmt, 3, limit);
                database.beginTransaction();
                try {
                    // Removes every stored page of the matched list in one statement; the number
                    // of deleted rows is dropped.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteListStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public void saveAllList(final List<UserCard> transactions) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(transactions);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateItems(final UserCard list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Changes a row only when its card, sort, page and size are already stored; otherwise
            // the table stays as it was.
            updateAdapter.handle(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertItems(final UserCard list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Insert-or-replace of a single page, with the same key rule as saveAllList.
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the query once in a coroutine and releases it afterwards, whether reading succeeds or
     * throws.
     */
    private Object fetchList(final RoomSQLiteQuery _statement, final Continuation<? super List<UserCard>> continuation) {
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<UserCard>>() {
            @Override
            public List<UserCard> call() throws Exception {
                try {
                    return read(_statement);
                } finally {
                    _statement.release();
                }
            }
        }, continuation);
    }

    private List<UserCard> read(final RoomSQLiteQuery _statement) {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cardId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
            final int _sort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _limit = CursorUtil.getColumnIndexOrThrow(_cursor, "limit");
            final int _page = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
            final int _size = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final List<UserCard> _result = new ArrayList<UserCard>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // limit is nullable, so a stored NULL is checked first and comes back as null
                // rather than as a number.
                final Integer _tmpLimit = _cursor.isNull(_limit) ? null : _cursor.getInt(_limit);
                _result.add(new UserCard(_cursor.getString(_cardId), _cursor.getString(_sort), _tmpLimit,
                        _cursor.getInt(_page), _cursor.getInt(_size)));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
