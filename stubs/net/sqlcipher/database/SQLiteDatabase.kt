// Stand-in for SQLCipher's SQLiteDatabase, with only the members the app calls. It hands on to the
// framework SQLite, which has no encryption: an ATTACH's KEY clause is dropped, and
// sqlcipher_export('x') copies the main database's tables and rows into the attached database x.
package net.sqlcipher.database

import android.database.sqlite.SQLiteDatabase as FrameworkDatabase

class SQLiteDatabase private constructor(private val db: FrameworkDatabase) {

    fun rawExecSQL(sql: String) {
        val export = EXPORT.find(sql)
        if (export != null) return export(export.groupValues[1])
        db.execSQL(sql.replace(KEY, ""))
    }

    fun close() = db.close()

    private fun export(target: String) {
        db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null).use {
            while (it.moveToNext()) {
                val name = it.getString(0)
                db.execSQL(it.getString(1).replaceFirst(Regex("(?i)CREATE TABLE\\s+(IF NOT EXISTS\\s+)?"), "CREATE TABLE IF NOT EXISTS `$target`."))
                db.execSQL("INSERT INTO `$target`.`$name` SELECT * FROM main.`$name`")
            }
        }
    }

    companion object {
        private val KEY = Regex("(?i)\\s+KEY\\s+'[^']*'")
        private val EXPORT = Regex("(?i)select\\s+sqlcipher_export\\('([^']+)'\\)")

        @JvmStatic
        fun getBytes(chars: CharArray): ByteArray = String(chars).toByteArray()

        @JvmStatic
        fun openOrCreateDatabase(path: String, password: String, factory: FrameworkDatabase.CursorFactory?): SQLiteDatabase =
            SQLiteDatabase(FrameworkDatabase.openOrCreateDatabase(path, factory))
    }
}
