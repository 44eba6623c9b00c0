/*
 * Caches Store rows in Room and hands them back as LiveData. insertItems writes a whole list
 * inside one transaction on Room's coroutine executor. getItemsFor builds a LiveData whose query
 * runs again each time the invalidation tracker reports a change to the Store table. The bind code
 * and the cursor code mirror each other column by column, so nullable fields round-trip as SQL
 * NULL and the nullable Boolean is stored as 1 or 0.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import com.eldarel.wallet.datasource.db.cache.entity.Store;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of ItemSyncDao over CacheDatabase's Store table.
 */
public final class StoreDaoImpl implements ItemSyncDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Store> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public StoreDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Store>(database) {
            @Override
            public String createQuery() {
                // Ten placeholders, in the same order as the bind indexes 1 to 10 below; a row
                // clashing on the table's key is replaced.
                return "INSERT OR REPLACE INTO `Store` (`id`,`sId`,`active`,`address`,`coordinate`,`distance`,`latitude`,`location`,`longitude`,`brand`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Store entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getSId());
                // The nullable flag takes three states: NULL, 1 for true and 0 for false;
                // getItemsFor reads any non-zero value back as true.
                if (entity.getActive() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getActive() ? 1 : 0);
                }
                bindString(statement, 4, entity.getAddress());
                bindString(statement, 5, entity.getCoordinate());
                // A missing distance stays NULL rather than 0.0, so a reader can tell it apart
                // from a store at zero distance.
                if (entity.getDistance() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getDistance());
                }
                bindString(statement, 7, entity.getLatitude());
                bindString(statement, 8, entity.getLocation());
                bindString(statement, 9, entity.getLongitude());
                bindString(statement, 10, entity.getBrand());
            }
        };
    }

    /**
     * Keeps null text as SQL NULL by choosing bindNull; each nullable text column goes through
     * here.
     */
    private static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public Object insertItems(final List<Store> items, final Continuation<? super Unit> continuation) {
        // The whole list goes in one transaction off the caller's thread; an exception rolls every
        // row back, and an empty list commits nothing.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(items);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<Store>> getItemsFor(final String type) {
        // type is bound once, so the LiveData always filters by the value given at this call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Store WHERE type = ?", 1);
        _statement.bindString(1, type);
        // Room re-runs call on a background executor after each change to Store while the LiveData
        // has an active observer; false means the read is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"Store"}, false, new Callable<List<Store>>() {
            @Override
            public List<Store> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _sId = CursorUtil.getColumnIndexOrThrow(_cursor, "sId");
                    final int _active = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                    final int _address = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _coordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate");
                    final int _distance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
                    final int _latitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _location = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
                    final int _longitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _brand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
                    // Sized from the cursor's row count so adding rows never grows the list; no
                    // matching rows gives an empty list, not null.
                    final List<Store> _result = new ArrayList<Store>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // isNull is checked first because getInt and getDouble turn NULL into 0,
                        // which would make a missing flag false and a missing distance 0.0.
                        _result.add(new Store(_cursor.getInt(_id), _cursor.getString(_sId),
                                _cursor.isNull(_active) ? null : _cursor.getInt(_active) != 0,
                                _cursor.getString(_address), _cursor.getString(_coordinate),
                                _cursor.isNull(_distance) ? null : _cursor.getDouble(_distance),
                                _cursor.getString(_latitude), _cursor.getString(_location),
                                _cursor.getString(_longitude), _cursor.getString(_brand)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room only when the callable is collected, since
                // each re-run reuses it.
                _statement.release();
            }
        });
    }
}
