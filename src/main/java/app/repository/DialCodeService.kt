package app.repository

import com.eldarel.wallet.datasource.db.app.AppDatabase
import entity.User

/**
 * The signed-in user as stored on the device.
 */
class DialCodeService(private val appDatabase: AppDatabase) {

    /** Null before a user is stored. */
    suspend fun getUser(): User? = appDatabase.userDao().fetchUser()
}
