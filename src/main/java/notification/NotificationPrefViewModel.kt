package notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.location.NotificationPrefRepo

/**
 * The notification preferences of one brand's customer (prefId). A channel's frequency is sent to
 * the service when the user changes it from a value already known; setting it the first time, from
 * the loaded preferences, sends nothing.
 */
class NotificationPrefViewModel(
    private val prefId: Int,
    private val brand: String,
    private val repo: NotificationPrefRepo
) : ViewModel() {
    private var email: String? = null
    private var push: String? = null
    private var sms: String? = null

    fun getBrandName() = brand

    fun getPreferences() = repo.fetchNotificationPreferences(viewModelScope, prefId)

    fun getEmailPreference() = email
    fun getPushPreference() = push
    fun getSmsPreference() = sms

    fun setEmailPreference(value: String) = update(email, value) { email = it }
    fun setPushPreference(value: String) = update(push, value) { push = it }
    fun setSmsPreference(value: String) = update(sms, value) { sms = it }

    private fun update(old: String?, value: String, set: (String) -> Unit) {
        set(value)
        if (old != null && old != value) {
            repo.updateStatus(prefId, email.orEmpty(), push.orEmpty(), sms.orEmpty())
        }
    }
}
