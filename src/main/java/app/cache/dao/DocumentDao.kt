/*
 * Room DAO over the Document table: insert or replace, update by primary key, and fetch the newest
 * document of a type.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.eldarel.wallet.datasource.db.cache.entity.Document

@Dao
interface DocumentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDocument(document: Document)

    @Update
    suspend fun updateDocument(document: Document)

    /**
     * Only the row with the latest createdAt for that type is returned. The result is null when no
     * document has that type.
     */
    @Query("SELECT * from Document WHERE type = :type order by createdAt desc limit 1")
    suspend fun getDocument(type: String): Document?
}
