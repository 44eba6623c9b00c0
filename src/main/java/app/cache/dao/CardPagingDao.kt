/*
 * Room DAO for the Notification table that backs a paged list. It inherits insert, update and
 * delete from BaseDao, and it clears rows or marks them read.
 */
package app.cache.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.NotificationEntity

@Dao
interface CardPagingDao : BaseDao<NotificationEntity> {
    @Query("DELETE FROM Notification")
    fun clear()

    /**
     * Deletes the one row whose id equals the argument. Nothing happens if no row matches.
     */
    @Query("DELETE FROM Notification WHERE id = :id")
    fun deleteByNumber(id: String)

    /**
     * Pages in the order they were loaded, newest first within a page.
     */
    @Query("SELECT * FROM Notification ORDER BY page ASC, createdAt DESC")
    fun getPagedCards(): DataSource.Factory<Int, NotificationEntity>

    @Query("DELETE FROM Notification")
    fun deleteAll()

    /**
     * Sets isRead on every row, whereas markAsRead changes only the row with that id.
     */
    @Query("UPDATE Notification SET isRead = 1")
    fun markAllAsRead()

    @Query("UPDATE Notification SET isRead = 1 WHERE id = :id")
    fun markAsRead(id: String)

}
