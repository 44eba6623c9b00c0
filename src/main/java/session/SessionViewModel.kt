package session

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in user and the data kept for them on the device.
 */
class SessionViewModel(
    private val appDatabase: AppDatabase,
    private val cacheDatabase: CacheDatabase
) : ViewModel() {

    fun observeUser(): LiveData<User> = appDatabase.userDao().observeUser()

    /**
     * Deletes what is stored for the user, then calls back on the main thread with whether it
     * worked and, if not, why.
     */
    fun clearData(callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val error = withContext(Dispatchers.IO) {
                runCatching {
                    appDatabase.clearAllTables()
                    cacheDatabase.clearAllTables()
                }.exceptionOrNull()
            }
            callback(error == null, error?.message)
        }
    }
}
