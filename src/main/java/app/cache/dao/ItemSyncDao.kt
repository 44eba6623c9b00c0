/*
 * Room DAO for Store rows. A batch insert replaces rows with matching keys, and getItemsFor
 * observes one type's stores as LiveData.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.Store

@Dao
interface ItemSyncDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<Store>)

    @Query("SELECT * FROM Store WHERE type = :type")
    fun getItemsFor(type: String): LiveData<List<Store>>


}
