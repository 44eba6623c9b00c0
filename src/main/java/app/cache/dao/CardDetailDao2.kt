package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail

@Dao
interface CardDetailDao2 {

    /** Writes an e-voucher to the Evoucher table, replacing the row with its number and mId. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(voucher: CachedVoucher)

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
