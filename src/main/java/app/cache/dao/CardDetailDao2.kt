package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

@Dao
interface CardDetailDao2 {

    /**
     * Several rows may share a number; the highest id wins. Emits null when none match.
     */
    @Query("SELECT * from CardDetail WHERE number = :number order by id desc limit 1")
    fun getCardDetail(number: String): LiveData<CardDetail?>

    /**
     * Null when no card has this number.
     */
    @Query("SELECT id from CardDetail WHERE number = :number order by id desc limit 1")
    suspend fun getCardRowId(number: String): Long?
}
