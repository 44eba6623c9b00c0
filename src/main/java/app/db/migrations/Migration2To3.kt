/*
 * Moves the schema from version 2 to 3 by adding three nullable TEXT columns to User for the last
 * bank account's bank, number and account name. Existing rows get NULL in each.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_bank' TEXT")
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_number' TEXT")
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_accountName' TEXT")
    }
}
