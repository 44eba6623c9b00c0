/*
 * Stores AddressEntity values in the SearchAddress table and lists them back newest first.
 * insertItem maps four entity fields onto the columns, and getAllItems rebuilds entities from
 * those four columns alone. Any other entity state does not survive the round trip.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;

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

import app.cache.dao.ItemDao;
import com.eldarel.wallet.datasource.db.cache.entity.AddressEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of app.cache.dao.ItemDao over CacheDatabase's SearchAddress table.
 */
public final class ItemDaoImpl implements ItemDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AddressEntity> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ItemDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AddressEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: an existing row that conflicts on a unique key is deleted and
                // replaced by the new one.
                return "INSERT OR REPLACE INTO `SearchAddress` (`id`,`placeName`,`address`,`createdAt`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final AddressEntity entity) {
                statement.bindString(1, entity.getId());
                // Entity fields go into differently named columns: primaryText into placeName,
                // secondaryText into address, and updatedAt into createdAt.
                statement.bindString(2, entity.getPrimaryText());
                statement.bindString(3, entity.getSecondaryText());
                if (entity.getUpdatedAt() == null) {
                    statement.bindNull(4);
                } else {
                    // updatedAt is a Long, so createdAt holds a number and the DESC query sorts
                    // numerically. A null updatedAt leaves NULL, which SQLite sorts last under
                    // DESC.
                    statement.bindLong(4, entity.getUpdatedAt());
                }
            }
        };
    }

    @Override
    public Object insertItem(final AddressEntity item, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(item);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllItems(final Continuation<? super List<AddressEntity>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SearchAddress ORDER BY createdAt DESC", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false runs a plain read outside a transaction. The cancellation signal lets Room stop
        // the query when the calling coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AddressEntity>>() {
            @Override
            public List<AddressEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _placeName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
                    final int _address = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _createdAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    // The list is sized to the row count up front. An empty table gives an empty
                    // list, never null.
                    final List<AddressEntity> _result = new ArrayList<AddressEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Every row becomes an External entity with its last two constructor
                        // arguments null, whatever type it had when saved, because insertItem
                        // stores none of those.
                        _result.add(new AddressEntity(_cursor.getString(_id), _cursor.getString(_placeName), _cursor.getString(_address),
                                _cursor.isNull(_createdAt) ? null : _cursor.getLong(_createdAt), AddressEntity.Type.External, null, null));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released here because this acquired statement serves only this one call.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
