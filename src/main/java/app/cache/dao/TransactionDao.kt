/*
 * Room DAO over the OpenedMissionAct table holding CachedMissionEntity rows. Insert replaces on
 * conflict, and observe streams one card's entries.
 */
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
     * Returns the SQLite row id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CachedMissionEntity): Long

    /**
     * The Flow emits again whenever the OpenedMissionAct table changes.
     */
    @Query("SELECT * FROM OpenedMissionAct WHERE cardNumber = :cardNumber")
    fun observe(cardNumber: String): Flow<List<CachedMissionEntity>>

}
