/*
 * Declares lookups of DetailEntity by code and type, as an observable list or one suspend fetch
 * that may return null.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import app.cache.dao.BaseDao
import app.data.model.DetailEntity

interface DetailDao : BaseDao<DetailEntity> {

    fun observeDetail(code: String, type: Int): LiveData<List<DetailEntity>>

    suspend fun fetchDetail(code: String, type: Int): DetailEntity?

}
