/*
 * Writes ReferralCount rows, each holding two program ids and four counters, as one blocking batch
 * at a time through a Room insertion adapter.
 */
package app.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import com.eldarel.wallet.datasource.db.cache.entity.ReferralCount;

/**
 * Room-shaped implementation of StatementDao over CacheDatabase's ReferralCount table.
 */
public final class ReferralCountDaoImpl implements StatementDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ReferralCount> insertionAdapter;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ReferralCountDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ReferralCount>(database) {
            @Override
            public String createQuery() {
                // A row that clashes on the table's key replaces the stored one, so writing the
                // same key again updates its counters.
                return "INSERT OR REPLACE INTO `ReferralCount` (`programId`,`cardProgramId`,`failed`,`pending`,`purchase`,`register`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ReferralCount entity) {
                statement.bindString(1, entity.getProgramId());
                statement.bindLong(2, entity.getCardProgramId());
                statement.bindLong(3, entity.getFailed());
                statement.bindLong(4, entity.getPending());
                statement.bindLong(5, entity.getPurchase());
                statement.bindLong(6, entity.getRegister());
            }
        };
    }

    @Override
    public void insert(final ReferralCount... statements) {
        // Room throws here when the caller is inside a suspending transaction, since this call
        // blocks and opens its own transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All the varargs rows go in one transaction: a failure on any row skips
            // setTransactionSuccessful and rolls back the whole batch, and an empty call commits
            // nothing.
            insertionAdapter.insert(statements);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
