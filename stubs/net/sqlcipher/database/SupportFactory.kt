// Stand-in for SQLCipher's SupportFactory: SQLCipher's native library cannot load on the JVM, so
// this factory hands every open on to the framework SQLite (androidx.sqlite:sqlite-framework).
// The file is not encrypted; the passphrase is kept only so the callers' key handling runs as is.
package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class SupportFactory(private val passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(configuration)
}
