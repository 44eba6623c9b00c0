/*
 * Room lookups on the item table, on top of BaseDao. Each one returns a single item, or null when
 * no row matches.
 */
package app.history

import androidx.room.Dao
import androidx.room.Query
import app.cache.dao.BaseDao
import com.eldarel.wallet.datasource.db.cache.entity.Item as ItemModel

@Dao
interface ItemDao : BaseDao<ItemModel> {
    @Query("SELECT * FROM item where id = :id")
    fun findById(id: Int): ItemModel?

    @Query("SELECT * FROM item WHERE id = :id AND number = :number")
    fun findByIdAndNumber(id: String, number: String): ItemModel?

    @Query("SELECT * FROM item where number = :number")
    fun findByNumber(number: String): ItemModel?

    @Query("SELECT * FROM item WHERE number = :number OR content like :dialCode")
    fun findByNumberAndDialCode(number: String, dialCode: String): ItemModel?
}
