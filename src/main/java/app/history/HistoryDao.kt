/*
 * Room access to the OpenMembership table. Every list query except observeById is ordered by the
 * index column. insertAll and clear together let the stored set be refilled.
 */
package app.history

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership

@Dao
interface HistoryDao {

    /**
     * A row with the same key is overwritten instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(memberships: List<OpenMembership>)

    /**
     * Emits again whenever the table changes.
     */
    @Query("SELECT * FROM OpenMembership ORDER BY `index`")
    fun observeAll(): Flow<List<OpenMembership>?>

    @Query("SELECT * FROM OpenMembership WHERE id IN (:ids) ORDER BY `index`")
    fun getByIds(ids: IntArray): LiveData<List<OpenMembership>?>

    @Query("DELETE FROM OpenMembership")
    fun clear()

    /**
     * Matches the query anywhere inside the program or merchant name.
     */
    @Query("SELECT * FROM OpenMembership WHERE programName LIKE '%' || :query || '%' OR merchantName LIKE '%' || :query || '%' ORDER BY `index`")
    fun searchByQuery(query: String): LiveData<List<OpenMembership>>

    /**
     * Returns a list, which is empty when no row has the id. It is not ordered.
     */
    @Query("SELECT * FROM OpenMembership WHERE id = :id")
    fun observeById(id: Int): LiveData<List<OpenMembership>>
}
