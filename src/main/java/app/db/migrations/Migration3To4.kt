/*
 * Moves the schema from version 3 to 4 by adding three more nullable TEXT columns to User for the
 * last bank account's phone, email and image URL. Existing rows read NULL.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_phone' TEXT")
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_email' TEXT")
        database.execSQL("ALTER TABLE User ADD COLUMN 'lastBankAccount_imageUrl' TEXT")
    }
}
