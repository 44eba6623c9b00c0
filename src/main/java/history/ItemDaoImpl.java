/*
 * Keeps Item rows in Room's item table through blocking calls: a single insert, a batch insert, an
 * update, a delete and four lookups. The insert and update adapters share bindAll, which fills the
 * four columns in table order. Each write runs in its own transaction, which commits only if the
 * statement returns. Every lookup binds its arguments into a pooled query and goes through
 * queryOne, which maps the first row to an Item or returns null.
 */
package history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.history.ItemDao;
import com.eldarel.wallet.datasource.db.cache.entity.Item;

/**
 * Room-shaped implementation of app.history.ItemDao over the `item` table.
 */
public final class ItemDaoImpl implements ItemDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Item> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Item> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<Item> updateAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ItemDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Item>(database) {
            @Override
            public String createQuery() {
                // A row that conflicts on a key replaces the stored one.
                return "INSERT OR REPLACE INTO `item` (`id`,`number`,`content`,`isUsed`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Item entity) {
                bindAll(statement, entity);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Item>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `item` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Item entity) {
                // Only the id is bound, so the row is deleted by id whatever the other fields
                // hold.
                statement.bindLong(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Item>(database) {
            @Override
            public String createQuery() {
                // id is both set and matched. bindAll fills placeholders 1 to 4, and index 5 binds
                // the same id again for the WHERE clause.
                return "UPDATE OR ABORT `item` SET `id` = ?,`number` = ?,`content` = ?,`isUsed` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Item entity) {
                bindAll(statement, entity);
                statement.bindLong(5, entity.getId());
            }
        };
    }

    private static void bindAll(final SupportSQLiteStatement statement, final Item entity) {
        statement.bindLong(1, entity.getId());
        bindString(statement, 2, entity.getNumber());
        bindString(statement, 3, entity.getContent());
        // isUsed is stored as 1 or 0, and queryOne reads it back as != 0.
        statement.bindLong(4, entity.isUsed() ? 1 : 0);
    }

    /**
     * Takes SupportSQLiteProgram so it serves both the adapters' statements and the
     * RoomSQLiteQuery lookups. A null value binds as SQL NULL.
     */
    private static void bindString(final SupportSQLiteProgram statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public int insert(final Item obj) {
        // Throws if called inside a Room suspending transaction, where these blocking calls are
        // not allowed.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId gives the new row id as a long. The cast to int keeps only its low
            // 32 bits.
            final long _result = insertionAdapter.insertAndReturnId(obj);
            database.setTransactionSuccessful();
            return (int) _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final Item obj) {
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
    public void delete(final Item obj) {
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
    public void insertAll(final List<? extends Item> obj) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rows go in one transaction, so if any insert throws, none of the list is kept.
            insertionAdapter.insert(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Item findById(final int id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM item where id = ?", 1);
        _statement.bindLong(1, id);
        return queryOne(_statement);
    }

    @Override
    public Item findByIdAndNumber(final String id, final String number) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM item WHERE id = ? AND number = ?", 2);
        bindString(_statement, 1, id);
        bindString(_statement, 2, number);
        return queryOne(_statement);
    }

    @Override
    public Item findByNumber(final String number) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM item where number = ?", 1);
        bindString(_statement, 1, number);
        return queryOne(_statement);
    }

    @Override
    public Item findByNumberAndDialCode(final String number, final String dialCode) {
        // Matches either the exact number or any content that fits the LIKE pattern. dialCode is
        // bound unchanged, so it matches as a substring only if it carries % itself, as in "%62%".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM item WHERE number = ? OR content like ?", 2);
        bindString(_statement, 1, number);
        bindString(_statement, 2, dialCode);
        return queryOne(_statement);
    }

    /**
     * Callers acquire and bind the statement, and this method releases it.
     */
    private Item queryOne(final RoomSQLiteQuery _statement) {
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // No matching row gives null. With several matching rows, only the first row the
            // cursor returns is read.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            return new Item(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "number")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "content")),
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isUsed")) != 0);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
