package app.cache.dao

import androidx.room.Dao
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher

@Dao
interface VoucherDao : BaseDao<CachedVoucher> {

    /**
     * A NULL isDeleted counts as not deleted.
     */
    @Query("SELECT * FROM cached_voucher WHERE (isDeleted IS NULL OR isDeleted != 1)")
    fun getAll(): List<CachedVoucher>
}
