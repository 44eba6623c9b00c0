package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Which feature modules this install has, and the state of one being loaded.
 */
class BalanceRepository {

    sealed class FeatureState {
        object Loaded : FeatureState()
        object NotInstalled : FeatureState()
    }

    fun isEnabled(feature: FeatureFlags): Boolean = feature.isInstalled

    fun getFeatureState(feature: FeatureFlags): LiveData<FeatureState> = MutableLiveData(
        if (feature.isInstalled) FeatureState.Loaded else FeatureState.NotInstalled
    )
}
