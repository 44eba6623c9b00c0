/*
 * Stores and observes pushed notification broadcasts. The constructor builds three adapters:
 * insert, delete by id and update by id. The blocking insert, insertAll, update and delete methods
 * each run one of them inside their own transaction. bindAll fills the seven columns shared by the
 * insert and update statements. Both queries return LiveData through observe, which re-runs its
 * statement whenever the table changes and maps each row back to a NotificationBroadcast.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.push.NotificationBroadcast;

/**
 * Room-shaped implementation of OfferDao over AppDatabase's NotificationBroadcast table.
 */
public final class NotificationBroadcastDaoImpl implements OfferDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NotificationBroadcast> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<NotificationBroadcast> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<NotificationBroadcast> updateAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public NotificationBroadcastDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<NotificationBroadcast>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL, the form Room uses to let the database
                // generate the key. Any other id is stored as given and replaces a row with the
                // same key.
                return "INSERT OR REPLACE INTO `NotificationBroadcast` (`id`,`title`,`message`,`deeplink`,`isRead`,`type`,`jsonData`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationBroadcast entity) {
                bindAll(statement, entity);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<NotificationBroadcast>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `NotificationBroadcast` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationBroadcast entity) {
                // Only the id is bound, so delete matches the stored row by id alone, whatever the
                // other fields hold.
                statement.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotificationBroadcast>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash fail the statement. An entity whose id is not
                // stored changes no rows and raises nothing.
                return "UPDATE OR ABORT `NotificationBroadcast` SET `id` = ?,`title` = ?,`message` = ?,`deeplink` = ?,`isRead` = ?,`type` = ?,`jsonData` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationBroadcast entity) {
                bindAll(statement, entity);
                // Position 8 fills the WHERE id after bindAll has filled the seven SET values, so
                // the row is found and rewritten under the same id.
                statement.bindLong(8, entity.getId());
            }
        };
    }

    private static void bindAll(final SupportSQLiteStatement statement, final NotificationBroadcast entity) {
        statement.bindLong(1, entity.getId());
        bindString(statement, 2, entity.getTitle());
        bindString(statement, 3, entity.getMessage());
        bindString(statement, 4, entity.getDeeplink());
        // isRead is stored as 1 or 0; when read back, any non-zero value counts as true.
        statement.bindLong(5, entity.isRead() ? 1 : 0);
        bindString(statement, 6, entity.getType());
        bindString(statement, 7, entity.getJsonData());
    }

    /**
     * Takes SupportSQLiteProgram so it can bind both compiled statements and RoomSQLiteQuery
     * arguments; a null becomes SQL NULL.
     */
    private static void bindString(final SupportSQLiteProgram statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public int insert(final NotificationBroadcast obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = insertionAdapter.insertAndReturnId(obj);
            database.setTransactionSuccessful();
            // The row id comes back as a long and is narrowed to int for the interface.
            return (int) _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final NotificationBroadcast obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final NotificationBroadcast obj) {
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
    public void insertAll(final List<? extends NotificationBroadcast> obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rows commit together, or none do if one throws.
            insertionAdapter.insert(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<NotificationBroadcast>> observeNotifications() {
        // Highest id first, so with generated ids the most recently inserted rows come first.
        return observe(RoomSQLiteQuery.acquire("SELECT * FROM NotificationBroadcast ORDER BY id DESC", 0));
    }

    @Override
    public LiveData<List<NotificationBroadcast>> getOffersByIds(final List<String> appids, final String category) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM NotificationBroadcast WHERE appid IN (");
        // One placeholder per app id, then category after them. For ["a","b"] and "news", the SQL
        // ends with IN (?,?) AND category = ?, with three arguments and category at index 3. An
        // empty list yields IN (), which SQLite accepts and which matches nothing.
        StringUtil.appendPlaceholders(_stringBuilder, appids.size());
        _stringBuilder.append(") AND category = ? ORDER BY receivedAt DESC");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), appids.size() + 1);
        int _argIndex = 1;
        for (String _item : appids) {
            // Arguments are bound as nullable strings, so a null id or category binds NULL, which
            // never equals a column value.
            bindString(_statement, _argIndex++, _item);
        }
        bindString(_statement, _argIndex, category);
        return observe(_statement);
    }

    /**
     * Shared by both queries. Room re-runs the callable whenever the NotificationBroadcast table
     * is invalidated, and finalize returns the pooled query once the callable is collected.
     */
    private LiveData<List<NotificationBroadcast>> observe(final RoomSQLiteQuery _statement) {
        return database.getInvalidationTracker().createLiveData(new String[] {"NotificationBroadcast"}, false, new Callable<List<NotificationBroadcast>>() {
            @Override
            public List<NotificationBroadcast> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are found by name, so the order of SELECT * does not matter, but
                    // getColumnIndexOrThrow throws IllegalArgumentException for any column the
                    // result lacks.
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _message = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _deeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
                    final int _isRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _jsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonData");
                    final List<NotificationBroadcast> _result = new ArrayList<NotificationBroadcast>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new NotificationBroadcast(_cursor.getInt(_id), _cursor.getString(_title),
                                _cursor.getString(_message), _cursor.getString(_deeplink), _cursor.getInt(_isRead) != 0,
                                _cursor.getString(_type), _cursor.getString(_jsonData)));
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
}
