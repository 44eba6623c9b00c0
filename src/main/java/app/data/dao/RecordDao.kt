package app.data.dao

import app.data.model.BankAccount

interface RecordDao {
    fun saveRecord(dto: BankAccount)

    /**
     * Nullable result: callers must handle an id with no stored record.
     */
    suspend fun loadRecord(id: Int): BankAccount?
}
