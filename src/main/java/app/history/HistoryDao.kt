package app.history

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import app.model.OpenMembershipArgs

@Dao
interface HistoryDao {

    /**
     * A row with an existing key replaces the stored one instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(memberships: List<OpenMembershipArgs>)

    @Query("SELECT * FROM membership_arg")
    fun getAll(): Flow<List<OpenMembershipArgs>?>

    /**
     * An empty ids array matches no rows.
     */
    @Query("SELECT * FROM membership_arg WHERE id IN (:ids)")
    fun findByIds(ids: IntArray): LiveData<List<OpenMembershipArgs>?>

    @Query("DELETE FROM membership_arg")
    fun deleteAll()

    /**
     * Matches number anywhere inside the stored number. Because of limit 1, the list holds at most
     * one row.
     */
    @Query("SELECT * FROM membership_arg WHERE number LIKE '%' || :number || '%' limit 1")
    fun findByNumber(number: String): LiveData<List<OpenMembershipArgs>>

    @Query("SELECT * FROM membership_arg WHERE type = :type")
    fun findByType(type: Int): LiveData<List<OpenMembershipArgs>>
}
