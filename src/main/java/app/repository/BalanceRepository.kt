package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.model.BalanceModel

/**
 * Which feature modules this install has, and the state of one being loaded; the states of a
 * card's balances.
 */
class BalanceRepository {

    sealed class FeatureState {
        object Loaded : FeatureState()
        object NotInstalled : FeatureState()
    }

    /** A card's balances as a screen shows them: not asked yet, loaded, or refused. */
    sealed class BalanceState {
        object BalanceIdle : BalanceState()
        class BalanceLoaded(private val balances: List<BalanceModel>) : BalanceState() {
            fun balances() = balances
        }
        class BalanceError(private val error: Resource.ErrorState) : BalanceState() {
            fun error() = error
        }
    }

    fun isEnabled(feature: FeatureFlags): Boolean = feature.isInstalled

    fun getFeatureState(feature: FeatureFlags): LiveData<FeatureState> = MutableLiveData(
        if (feature.isInstalled) FeatureState.Loaded else FeatureState.NotInstalled
    )
}
