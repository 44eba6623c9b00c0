/*
 * Stores notifications for a paged list. Every write goes through run, which wraps it in one
 * blocking transaction, whether it uses the insert, update and delete adapters built in the
 * constructor or the raw SQL of execute. Reads are paged: getPagedCards hands out a factory whose
 * data sources load slices of the ordered table by limit and offset. Each source is invalidated
 * when the table changes.
 */
package app.cache.dao;

import android.database.Cursor;

import java.io.IOException;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity;

/**
 * Room-shaped implementation of CardPagingDao over CacheDatabase's Notification table.
 */
public final class NotificationDaoImpl implements CardPagingDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NotificationEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<NotificationEntity> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<NotificationEntity> updateAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public NotificationDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<NotificationEntity>(database) {
            @Override
            public String createQuery() {
                // Twelve placeholders in column order; bindAll fills them, and the update
                // statement binds the id again at 13 for its WHERE.
                return "INSERT OR REPLACE INTO `Notification` (`id`,`title`,`body`,`iconUrl`,`brand`,`fallbackUrl`,`contentUrl`,`userId`,`isRead`,`updatedAt`,`createdAt`,`page`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                bindAll(statement, entity);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<NotificationEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Notification` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                // The key is a string id here, bound as text.
                statement.bindString(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotificationEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Notification` SET `id` = ?,`title` = ?,`body` = ?,`iconUrl` = ?,`brand` = ?,`fallbackUrl` = ?,`contentUrl` = ?,`userId` = ?,`isRead` = ?,`updatedAt` = ?,`createdAt` = ?,`page` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                bindAll(statement, entity);
                statement.bindString(13, entity.getId());
            }
        };
    }

    private static void bindAll(final SupportSQLiteStatement statement, final NotificationEntity entity) {
        // Entity and column names differ: description fills body, icon fills iconUrl, cta fills
        // contentUrl and date fills createdAt. getPagedCards maps them back through the same
        // constructor positions.
        statement.bindString(1, entity.getId());
        bindString(statement, 2, entity.getTitle());
        bindString(statement, 3, entity.getDescription());
        bindString(statement, 4, entity.getIcon());
        bindString(statement, 5, entity.getBrand());
        bindString(statement, 6, entity.getFallbackUrl());
        bindString(statement, 7, entity.getCta());
        // userId, isRead and page are plain numbers with no null case; isRead becomes 1 or 0.
        statement.bindLong(8, entity.getUserId());
        statement.bindLong(9, entity.isRead() ? 1 : 0);
        bindString(statement, 10, entity.getUpdatedAt());
        bindString(statement, 11, entity.getDate());
        statement.bindLong(12, entity.getPage());
    }

    private static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Asserts that no suspending transaction is open, then commits only if body returns normally.
     * An exception from body ends the transaction without success, which rolls back its writes,
     * and the exception propagates.
     */
    private void run(final Runnable body) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            body.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int insert(final NotificationEntity obj) {
        // A lambda cannot assign a local variable, so the new row id travels out through a
        // one-element array; the long is narrowed to int on return.
        final long[] _id = new long[1];
        run(() -> _id[0] = insertionAdapter.insertAndReturnId(obj));
        return (int) _id[0];
    }

    @Override
    public void update(final NotificationEntity obj) {
        run(() -> updateAdapter.handle(obj));
    }

    @Override
    public void delete(final NotificationEntity obj) {
        run(() -> deletionAdapter.handle(obj));
    }

    @Override
    public void insertAll(final List<? extends NotificationEntity> obj) {
        run(() -> insertionAdapter.insert(obj));
    }

    @Override
    public void clear() {
        // Empties the table; deleteAll makes the same call.
        execute("DELETE FROM Notification");
    }

    @Override
    public void deleteByNumber(final String id) {
        // The id is bound as text, so it must match the stored id string exactly.
        execute("DELETE FROM Notification WHERE id = ?", id);
    }

    @Override
    public void markAllAsRead() {
        // Takes no arguments, so every row becomes read.
        execute("UPDATE Notification SET isRead = 1");
    }

    @Override
    public void markAsRead(final String id) {
        execute("UPDATE Notification SET isRead = 1 WHERE id = ?", id);
    }

    /**
     * Each call compiles a fresh statement, binds every argument as a string at positions 1, 2 and
     * so on, runs it, and closes it through try-with-resources. close is declared to throw
     * IOException, which is rethrown unchecked so that run can take a Runnable.
     */
    private void execute(final String sql, final String... args) {
        run(() -> {
            try (SupportSQLiteStatement _stmt = database.compileStatement(sql)) {
                for (int _i = 0; _i < args.length; _i++) {
                    _stmt.bindString(_i + 1, args[_i]);
                }
                _stmt.executeUpdateDelete();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void deleteAll() {
        clear();
    }

    @Override
    public DataSource.Factory<Integer, NotificationEntity> getPagedCards() {
        // Sorted by page ascending, then by createdAt descending within a page. createdAt is text,
        // so the newest-first order holds only when its format sorts correctly as text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Notification ORDER BY page ASC, createdAt DESC", 0);
        // One query object is shared by every data source this factory creates; each create call
        // builds a new source, which paging does again after the table changes.
        return new DataSource.Factory<Integer, NotificationEntity>() {
            @Override
            public LimitOffsetDataSource<NotificationEntity> create() {
                // false runs page loads outside a transaction; "Notification" names the table
                // whose changes invalidate the source.
                return new LimitOffsetDataSource<NotificationEntity>(database, _statement, false, true, "Notification") {
                    @Override
                    protected List<NotificationEntity> convertRows(final Cursor cursor) {
                        // convertRows receives one page's cursor. Indexes are looked up for each
                        // page, and each row is built in the order of the NotificationEntity
                        // constructor.
                        final int _id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        final int _body = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                        final int _iconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
                        final int _brand = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
                        final int _fallbackUrl = CursorUtil.getColumnIndexOrThrow(cursor, "fallbackUrl");
                        final int _contentUrl = CursorUtil.getColumnIndexOrThrow(cursor, "contentUrl");
                        final int _userId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                        final int _isRead = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
                        final int _updatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                        final int _createdAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                        final int _page = CursorUtil.getColumnIndexOrThrow(cursor, "page");
                        final List<NotificationEntity> _res = new ArrayList<NotificationEntity>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            _res.add(new NotificationEntity(cursor.getString(_id), cursor.getString(_title), cursor.getString(_body),
                                    cursor.getString(_iconUrl), cursor.getString(_brand), cursor.getString(_fallbackUrl),
                                    cursor.getString(_contentUrl), cursor.getInt(_userId), cursor.getInt(_isRead) != 0,
                                    cursor.getString(_updatedAt), cursor.getString(_createdAt), cursor.getInt(_page)));
                        }
                        return _res;
                    }
                };
            }
        };
    }
}
