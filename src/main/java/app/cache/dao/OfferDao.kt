/*
 * Room DAO over NotificationBroadcast rows, inheriting insert, update and delete from BaseDao.
 * Both reads are LiveData that re-emit on table changes.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.push.NotificationBroadcast

@Dao
interface OfferDao : BaseDao<NotificationBroadcast> {

    /**
     * Newest first. Re-emits whenever the NotificationBroadcast table changes.
     */
    @Query("SELECT * FROM NotificationBroadcast ORDER BY id DESC")
    fun observeNotifications(): LiveData<List<NotificationBroadcast>>

    /**
     * Keeps rows whose appid is in the list and whose category matches, newest receivedAt first.
     * An empty list yields no rows.
     */
    @Query("SELECT * FROM NotificationBroadcast WHERE appid IN (:appids) AND category = :category ORDER BY receivedAt DESC")
    fun getOffersByIds(appids: List<String>, category: String): LiveData<List<NotificationBroadcast>>

}
