package app.level.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.push.NotificationBroadcast
import com.eldarel.wallet.base.BaseCardDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The level section's state: the card (from the card-detail base) and the stored push
 * notifications, whose unread LEVEL_UP entries the section shows once.
 */
class LevelViewModel : BaseCardDetailFragment.BaseViewModel() {
    private val notificationDao = appDatabase.notificationDao()

    val notifications: LiveData<List<NotificationBroadcast>> = notificationDao.observeNotifications()

    fun markRead(notification: NotificationBroadcast) {
        viewModelScope.launch(Dispatchers.IO) {
            notificationDao.update(notification.copy(isRead = true))
        }
    }
}
