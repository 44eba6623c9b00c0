/*
 * Moves the schema from version 5 to 6 by dropping ClaimGarmeVio and recreating it with an added
 * non-null cardNumber column and the same composite key on mId and number. Rows stored at version
 * 5 are discarded, not copied across.
 */
package app.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "DROP TABLE `ClaimGarmeVio`"
        )
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `ClaimGarmeVio` (`cardId` INTEGER NOT NULL, `code` TEXT NOT NULL, `expiredAt` TEXT, `id` INTEGER NOT NULL, `mId` TEXT NOT NULL, `number` TEXT NOT NULL, `cardNumber` TEXT NOT NULL, `isClaimedSuccess` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`mId`, `number`))"
        )
    }

}
