/*
 * Declares saving a RecordEntity and loading one by integer id, possibly null.
 */
package app.data.dao

import com.eldarel.catalog.datasource.entities.RecordEntity

interface RecordDao {
    fun saveRecord(dto: RecordEntity)

    suspend fun loadRecord(id: Int): RecordEntity?
}
