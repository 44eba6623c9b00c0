package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {

    /**
     * Returns the row id of the inserted or replaced row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(entity: CachedMissionEntity): Long

    /**
     * The Flow emits again whenever the CachedMissionEntity table changes.
     */
    @Query("SELECT * FROM CachedMissionEntity WHERE `type` = :type")
    fun getTransactionsFlow(type: String): Flow<List<CachedMissionEntity>>

}
