/*
 * Room DAO for recent card searches in SearchCardRecent: a blocking insert with
 * replace-on-conflict and a read of all rows.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.SearchCardRecentEntity

@Dao
interface VoucherDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(searchCardRecentEntity: SearchCardRecentEntity)

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM SearchCardRecent")
    fun getAll(): List<SearchCardRecentEntity>
}
