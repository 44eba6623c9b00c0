package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Asks the Play Store whether a newer version exists and turns the answer into what the screen
 * offers: a forced update, the store's own update flow, or a question.
 */
class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    sealed class UpdateState {
        object ForceUpdate : UpdateState()
        class StoreUpdate(
            val updateManager: AppUpdateManager,
            val appUpdateInfo: AppUpdateInfo,
            val updateType: Int
        ) : UpdateState()
        object AskUpdate : UpdateState()
    }

    var updateManager: AppUpdateManager = AppUpdateManagerFactory.create(application)

    private val _updateState = MutableLiveData<UpdateState>()
    val updateState: LiveData<UpdateState> = _updateState

    /**
     * A flexible update that finished downloading is installed at once.
     */
    private val installListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) updateManager.completeUpdate()
    }

    fun startListening() {
        updateManager.registerListener(installListener)
        updateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return@addOnSuccessListener
            _updateState.value = when {
                // The highest priorities mark versions that may no longer be used.
                info.updatePriority() >= FORCE_PRIORITY -> UpdateState.ForceUpdate
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) ->
                    UpdateState.StoreUpdate(updateManager, info, AppUpdateType.IMMEDIATE)
                info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) ->
                    UpdateState.StoreUpdate(updateManager, info, AppUpdateType.FLEXIBLE)
                else -> UpdateState.AskUpdate
            }
        }
    }

    fun stopListening() {
        updateManager.unregisterListener(installListener)
    }

    companion object {
        private const val FORCE_PRIORITY = 4
    }
}
