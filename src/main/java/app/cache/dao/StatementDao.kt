/*
 * Room DAO with one bulk insert that writes any number of ReferralCount rows, replacing rows with
 * matching keys.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.eldarel.wallet.datasource.db.cache.entity.ReferralCount

@Dao
interface StatementDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg statements: ReferralCount)
}
