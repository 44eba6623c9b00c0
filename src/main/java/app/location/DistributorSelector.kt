/*
 * Loads the stores of a chosen distributor, sending the device's last known position when there is
 * one. storesFor remembers the distributor and starts a load, and refresh reloads for the
 * remembered one. Every load posts Loading and then the result into the same LiveData, so one
 * observer sees all reloads.
 */
package app.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationResult
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import state.StoreListState

/** A distributor's stores from the backend, nearest first when the device's location is known. */
class DistributorSelector(private val scope: CoroutineScope) : KoinComponent {
    private val api: MerchantWalletApi by inject()
    private val locationRepo = LocationRepo()
    private val stores = MutableLiveData<LocationResult>()
    /**
     * Null until storesFor is first called, which makes refresh do nothing before then.
     */
    private var distributor: CardDetail.Program.Distributor? = null

    /** Loads the distributor's stores; the answer (and each refresh's) arrives in the returned data. */
    fun storesFor(distributor: CardDetail.Program.Distributor): LiveData<LocationResult> {
        this.distributor = distributor
        refresh()
        return stores
    }

    /** The same stores as the reward detail lists them. */
    fun loadStores(distributor: CardDetail.Program.Distributor): LiveData<StoreListState> =
        storesFor(distributor).map { when (it) { is LocationResult.Success -> StoreListState.Loaded(it.resource) } }

    fun refresh() {
        val distributor = distributor ?: return
        scope.launch(Dispatchers.IO) {
            val state = locationRepo.lastLocation()
            // Only a missing permission counts as not granted: with Unavailable or Error the flag
            // stays true, and lat and lng are sent as null.
            val granted = state !is LocationRepo.LocationState.NoPermission
            val location = (state as? LocationRepo.LocationState.Available)?.location
            // The loading state already carries the permission flag.
            stores.postValue(LocationResult.Success(granted, Resource.Loading))
            val resource = ApiCallHelper.safeApiCall {
                api.getStoreList(districkId = distributor.id, lat = location?.latitude, lng = location?.longitude)
            }
            stores.postValue(LocationResult.Success(granted, resource))
        }
    }
}
