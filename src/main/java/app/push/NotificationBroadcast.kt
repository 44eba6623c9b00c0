package app.push

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, the id 0 lets Room assign a new key on insert.
 */
@Entity
data class NotificationBroadcast(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val title: String? = null,
    val message: String? = null,
    val deeplink: String? = null,
    val isRead: Boolean = false,
    val type: String? = null,
    val jsonData: String? = null
)
