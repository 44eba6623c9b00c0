/*
 * Room DAO keeping recent address searches as AddressEntity rows in SearchAddress. Inserting with
 * an existing key replaces that row, and the read returns every stored search.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.AddressEntity

@Dao
interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: AddressEntity)

    /**
     * Recent searches, newest first.
     */
    @Query("SELECT * FROM SearchAddress ORDER BY createdAt DESC")
    suspend fun getAllItems(): List<AddressEntity>


}
