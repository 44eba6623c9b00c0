/*
 * Room DAO for saved shipping addresses: replace-on-conflict batch insert, the same primary-first
 * ordering as LiveData or a one-shot list, and a per-type count.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress

@Dao
interface ShippingAddressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAddresses(list: List<ShippingAddress>)

    /**
     * The primary address comes first, then the rest by newest id. For example, ids 1 (primary), 2
     * and 3 come out as 1, 3, 2.
     */
    @Query("SELECT * FROM shipping_address order by CASE WHEN isPrimary = 1 THEN 1 ELSE 0 END DESC, id DESC")
    fun getAddresses(): LiveData<List<ShippingAddress>>

    @Query("SELECT * FROM shipping_address order by CASE WHEN isPrimary = 1 THEN 1 ELSE 0 END DESC, id DESC")
    suspend fun loadAddressList(): List<ShippingAddress>

    /**
     * Returns 0 when no address has that type.
     */
    @Query("SELECT count(id) FROM shipping_address WHERE type = :type")
    suspend fun countAddresses(type: Int): Int
}
