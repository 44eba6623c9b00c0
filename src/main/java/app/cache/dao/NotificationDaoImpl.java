package app.cache.dao;

import android.database.Cursor;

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
 * Room-shaped implementation of CardPagingDao over the NotificationEntity table.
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
                return "INSERT OR REPLACE INTO `NotificationEntity` (`id`,`number`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                bindAll(statement, entity);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<NotificationEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `NotificationEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                statement.bindString(1, entity.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotificationEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `NotificationEntity` SET `id` = ?,`number` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationEntity entity) {
                bindAll(statement, entity);
                statement.bindString(3, entity.getId());
            }
        };
    }

    private static void bindAll(final SupportSQLiteStatement statement, final NotificationEntity entity) {
        statement.bindString(1, entity.getId());
        if (entity.getNumber() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getNumber());
        }
    }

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
        run(() -> database.compileStatement("DELETE FROM NotificationEntity").executeUpdateDelete());
    }

    @Override
    public void deleteByNumber(final String number) {
        run(() -> {
            final SupportSQLiteStatement _stmt = database.compileStatement("DELETE FROM NotificationEntity WHERE number = ?");
            _stmt.bindString(1, number);
            _stmt.executeUpdateDelete();
        });
    }

    @Override
    public void deleteAll() {
        clear();
    }

    @Override
    public DataSource.Factory<Integer, NotificationEntity> getPagedCards() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NotificationEntity group by number order by id desc", 0);
        return new DataSource.Factory<Integer, NotificationEntity>() {
            @Override
            public LimitOffsetDataSource<NotificationEntity> create() {
                return new LimitOffsetDataSource<NotificationEntity>(database, _statement, false, true, "NotificationEntity") {
                    @Override
                    protected List<NotificationEntity> convertRows(final Cursor cursor) {
                        final int _id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _number = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                        final List<NotificationEntity> _res = new ArrayList<NotificationEntity>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            _res.add(new NotificationEntity(cursor.getString(_id), cursor.getString(_number)));
                        }
                        return _res;
                    }
                };
            }
        };
    }
}
