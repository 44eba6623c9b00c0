/*
 * Moves the schema from version 4 to 5 by creating the ClaimGarmeVio table keyed by mId and number
 * together. IF NOT EXISTS turns the step into a no-op when the table is already present.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `ClaimGarmeVio` (`cardId` INTEGER NOT NULL, `code` TEXT NOT NULL, `expiredAt` TEXT, `id` INTEGER NOT NULL, `mId` TEXT NOT NULL, `number` TEXT NOT NULL, `isClaimedSuccess` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`mId`, `number`))"
        )
    }

}
