package app.cache.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity

@Dao
interface CardPagingDao : BaseDao<NotificationEntity> {
    /**
     * Clears every notification row, the same as deleteAll.
     */
    @Query("DELETE FROM NotificationEntity")
    fun clear()

    @Query("DELETE FROM NotificationEntity WHERE number = :number")
    fun deleteByNumber(number: String)

    /**
     * GROUP BY yields one row per number, so repeats of the same number appear once.
     */
    @Query("SELECT * FROM NotificationEntity group by number order by id desc")
    fun getPagedCards(): DataSource.Factory<Int, NotificationEntity>

    @Query("DELETE FROM NotificationEntity")
    fun deleteAll()

}
