/*
 * Room DAO linking Payment rows to Documents. Payments are inserted with replace-on-conflict, and
 * getPayments lists live documents with the payment that points at each.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eldarel.wallet.datasource.db.cache.entity.Payment
import com.eldarel.wallet.datasource.db.cache.entity.PaymentDetail

@Dao
interface PaymentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPayment(payment: Payment)

    @Update
    suspend fun updatePayment(payment: PaymentDetail)

    /**
     * The query is driven from Document, so a document with no payment still appears, with null
     * payment columns. Rows with isDeleted = 1 are left out, a NULL isDeleted counts as live, and
     * the newest createdAt comes first.
     */
    @Query("SELECT Payment.id as id, Payment.cardNo as cardNo, Document.* FROM Document LEFT JOIN Payment ON Payment.documentId = Document.id " +
            " WHERE (Document.isDeleted IS NULL OR Document.isDeleted != 1) order by createdAt desc")
    suspend fun getPayments(): List<PaymentDetail>?

    @Query("SELECT * FROM Payment")
    suspend fun getPaymentList(): List<Payment>?
}
