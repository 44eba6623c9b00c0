/*
 * Room DAO caching country codes: a bulk insert that replaces on conflict, and a LiveData list
 * sorted by name that re-emits after writes.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode

@Dao
interface CountryCodeDao {

    @Query("SELECT * FROM CountryCode order by name ASC")
    fun getCountries(): LiveData<List<CountryCode>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCountries(list: List<CountryCode>)
}
