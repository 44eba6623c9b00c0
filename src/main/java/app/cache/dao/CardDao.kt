/*
 * Room DAO over the CardDetail table: inserts or replaces a card, deletes one by id, and reads a
 * card joined with its GarmeVioEntity row.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

@Dao
interface CardDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCard(card: CardDetail)

    @Query("DELETE FROM CardDetail WHERE id = :id")
    fun deleteCardById(id: Int)

    /**
     * The name argument is matched against the card number. The LEFT JOIN keeps a card that has no
     * GarmeVioEntity row, and null comes back when no card has that number.
     */
    @Query("SELECT DCT.*, C.* from CardDetail C LEFT JOIN GarmeVioEntity DCT ON C.id = DCT.cardDetailId where C.number = :name")
    fun getGarmeVio(name: String): CardDetail.GarmeVioEntity?

    @Query("DELETE FROM CardDetail WHERE number = :number AND rewardType != 'QR'")
    suspend fun deleteCardByNumber(number: String)
}
