/*
 * Room DAO for Category rows keyed by associatedNumber and type. It observes them as LiveData,
 * writes them with replace-on-conflict, changes their associatedType and deletes them.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.Category

@Dao
interface CardRecordDao {

    @Query("SELECT * FROM Category WHERE associatedNumber = :number AND type = :type")
    fun getRecords(number: String, type: String): LiveData<List<Category>>

    /**
     * Returns one row id per record, in argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecords(vararg record: Category): LongArray

    /**
     * Changes every row with that associatedNumber, whatever its type.
     */
    @Query("UPDATE Category SET associatedType = :type WHERE associatedNumber = :number")
    suspend fun updateRecord(number: String, type: String)

    /**
     * Matches an exact number or any value ending in '#' plus the identifier. For example, "123"
     * matches both "123" and "ABC#123". Rows with rewardType 'QR' are kept.
     */
    @Query("DELETE FROM Category WHERE (associatedNumber = :identifier OR associatedNumber LIKE '%#' || :identifier) AND type = :type AND rewardType != 'QR'")
    suspend fun deleteRecords(identifier: String, type: String)
}
