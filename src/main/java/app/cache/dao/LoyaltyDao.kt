/*
 * Room DAO for loyalty entries in the voucher table. Each entry is tied to a card by cardno, and a
 * soft-delete flag hides entries from the live read.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.Loyalty

@Dao
interface LoyaltyDao {

    /**
     * Removes voucher rows whose cardno matches no CardDetail number.
     */
    @Query("DELETE FROM voucher WHERE cardno NOT IN (SELECT number FROM CardDetail)")
    fun deleteLoyalty(number: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoyalty(loyalty: List<Loyalty>)

    /**
     * A NULL isDeleted counts as live. Only 1 hides a row.
     */
    @Query("SELECT * from voucher WHERE cardno = :number AND (isDeleted IS NULL OR isDeleted != 1)")
    fun getLoyaltyLive(number: String): LiveData<List<Loyalty>>
    /**
     * An empty id list deletes nothing.
     */
    @Query("DELETE FROM voucher WHERE id IN (:ids)")
    suspend fun deleteLoyaltyByIds(ids: List<Long>)
    @Query("DELETE FROM voucher WHERE cardno = :number")
    suspend fun deleteLoyaltyByNumber(number: String)
}
