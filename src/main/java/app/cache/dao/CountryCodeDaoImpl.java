/*
 * Keeps the country code list. getCountries returns a LiveData of all rows sorted by name, which
 * Room re-queries after each change to the table. insertCountries writes a whole list in one
 * blocking transaction through the insertion adapter built in the constructor.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import com.eldarel.wallet.datasource.db.cache.entity.CountryCode;

/**
 * Room-shaped implementation of CountryCodeDao over CacheDatabase's CountryCode table.
 */
public final class CountryCodeDaoImpl implements CountryCodeDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CountryCode> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public CountryCodeDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CountryCode>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that clashes on a key overwrites the stored one
                // instead of failing. The entity's dialCode goes to the dial_code column.
                return "INSERT OR REPLACE INTO `CountryCode` (`code`,`name`,`dial_code`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final CountryCode entity) {
                // All three values are bound with bindString directly, with no NULL branch.
                statement.bindString(1, entity.getCode());
                statement.bindString(2, entity.getName());
                statement.bindString(3, entity.getDialCode());
            }
        };
    }

    @Override
    public LiveData<List<CountryCode>> getCountries() {
        // The query takes no arguments, so the pooled query is sized 0; finalize releases it once
        // the LiveData's callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CountryCode order by name ASC", 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"CountryCode"}, false, new Callable<List<CountryCode>>() {
            @Override
            public List<CountryCode> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _code = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _dialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dial_code");
                    final List<CountryCode> _result = new ArrayList<CountryCode>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new CountryCode(_cursor.getString(_code), _cursor.getString(_name), _cursor.getString(_dialCode)));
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

    @Override
    public void insertCountries(final List<CountryCode> list) {
        // Fails if called from inside a suspending Room transaction, since this method opens its
        // own blocking one.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list commits together: if one row throws, endTransaction runs without
            // setTransactionSuccessful and rolls back all of them. An empty list writes nothing.
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
