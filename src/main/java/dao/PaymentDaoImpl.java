/*
 * Stores card payments in Room's Payment table and reads them back, either alone or joined to
 * their documents. The constructor builds two statement adapters over the given database: one
 * writes whole Payment rows, the other rewrites only a payment's card number by id. Each write
 * runs through CoroutinesRoom.execute inside its own begin, mark-successful, end transaction, so a
 * write that throws is rolled back. Each read acquires a pooled query and walks a cursor into a
 * list, then closes the cursor and releases the query in finally.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.dao.PaymentDao;
import com.eldarel.wallet.datasource.db.cache.entity.Payment;
import com.eldarel.wallet.datasource.db.cache.entity.PaymentDetail;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-shaped implementation of PaymentDao over the Payment and Document tables.
 */
public final class PaymentDaoImpl implements PaymentDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Payment> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<PaymentDetail> updateAdapter;

    /**
     * The empty list means this DAO asks Room for no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public PaymentDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Payment>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a new row that conflicts on a key replace the stored one
                // instead of failing, so inserting the same payment again overwrites it.
                return "INSERT OR REPLACE INTO `Payment` (`id`,`cardNo`,`documentId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Payment entity) {
                statement.bindLong(1, entity.getId());
                // Nullable values go through bindNull because bindString and bindLong take no
                // null. A payment with no document is stored with a NULL documentId.
                if (entity.getCardNo() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCardNo());
                }
                if (entity.getDocumentId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getDocumentId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PaymentDetail>(database) {
            @Override
            public String createQuery() {
                // Only cardNo changes and the row is found by id. OR ABORT makes a constraint
                // failure abort this statement.
                return "UPDATE OR ABORT `Payment` SET `cardNo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final PaymentDetail entity) {
                if (entity.getCardNo() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getCardNo());
                }
                // A PaymentDetail without an id binds NULL, and WHERE id = NULL is never true in
                // SQL, so that update changes no row.
                if (entity.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getId());
                }
            }
        };
    }

    @Override
    public Object insertPayment(final Payment payment, final Continuation<? super Unit> continuation) {
        // CoroutinesRoom.execute suspends the caller and runs the callable on Room's executor. The
        // true flag marks it as a transaction.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // setTransactionSuccessful is reached only if the insert returns normally. If the
                // insert throws, endTransaction in finally rolls it back.
                database.beginTransaction();
                try {
                    insertionAdapter.insert(payment);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updatePayment(final PaymentDetail payment, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    updateAdapter.handle(payment);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPayments(final Continuation<? super List<PaymentDetail>> continuation) {
        // The LEFT JOIN starts from Document, so a document with no payment still yields a row
        // whose paymentId and cardNo are NULL. NULL != 1 is not true in SQL, so the IS NULL test
        // is what keeps rows with an unset isDeleted; rows with isDeleted = 1 are dropped. Rows
        // come out with the highest createdAt first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT Payment.id as paymentId, Payment.cardNo as cardNo, Document.* FROM Document LEFT JOIN Payment ON Payment.documentId = Document.id "
                + " WHERE (Document.isDeleted IS NULL OR Document.isDeleted != 1) order by createdAt desc", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<PaymentDetail>>() {
            @Override
            public List<PaymentDetail> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // The columns are found by their aliases, paymentId and cardNo, so the
                    // payment's id is kept apart from Document.id.
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentId");
                    final int _cardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
                    final List<PaymentDetail> _result = new ArrayList<PaymentDetail>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // isNull is checked first because getLong reads NULL as 0, so a document
                        // without a payment gets a null payment id. DocumentDaoImpl.readDocument
                        // builds the document from the same row.
                        _result.add(new PaymentDetail(_cursor.isNull(_id) ? null : _cursor.getLong(_id), _cursor.getString(_cardNo),
                                DocumentDaoImpl.readDocument(_cursor)));
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the statement released back to Room's pool even
                    // when reading throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPaymentList(final Continuation<? super List<Payment>> continuation) {
        // Reads every Payment row without the document join and in no stated order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Payment", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Payment>>() {
            @Override
            public List<Payment> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
                    final int _documentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
                    final List<Payment> _result = new ArrayList<Payment>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // documentId gets the same isNull check, since getLong would turn a
                        // payment with no document into document 0.
                        _result.add(new Payment(_cursor.getLong(_id), _cursor.getString(_cardNo),
                                _cursor.isNull(_documentId) ? null : _cursor.getLong(_documentId)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
