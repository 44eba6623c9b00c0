package app.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.UpdateShippingAddressRequest
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * The user's saved shipping addresses, shared by the screens of AddressActivity. The list shown is
 * the cache, which each refresh makes the backend's set; the state holds the activity's extras.
 */
class ShippingAddressViewModel(private val state: SavedStateHandle) : BaseViewModel() {

    private val api: MerchantWalletApi by inject()
    private val appDatabase: AppDatabase by inject()
    private val cacheDatabase: CacheDatabase by inject()

    /** The state of the last list refresh. */
    val status = MutableLiveData<Resource<Unit>>()

    /** Whether the host was opened to pick an address for an order. */
    fun isSelectable(): Boolean = state.get<Boolean>(AddressActivity.EXTRA_SELECTABLE) ?: false

    /** The cached list; asking for it, each time the list is shown, refreshes it from the backend. */
    fun getAddresses(): LiveData<List<ShippingAddress>> {
        refresh()
        return cacheDatabase.cardDao().getAddresses()
    }

    fun refresh() {
        scope.launch(Dispatchers.IO) {
            status.postValue(Resource.Loading)
            status.postValue(syncAddresses())
        }
    }

    fun setDefaultAddress(address: ShippingAddress): LiveData<Resource<Unit>> = liveData(Dispatchers.IO) {
        emit(Resource.Loading)
        val result = safeApiCall {
            api.updateShippingAddress(id = address.id, body = UpdateShippingAddressRequest(defaultAddress = true))
        }
        emit(if (result is Resource.ErrorState) result else syncAddresses())
    }

    fun deleteAddress(id: Int): LiveData<Resource<Unit>> = liveData(Dispatchers.IO) {
        emit(Resource.Loading)
        val result = safeApiCall { api.removeShippingAddress(id = id) }
        if (result is Resource.ErrorState) {
            emit(result)
        } else {
            // The DAO's countAddresses runs its DELETE by id.
            cacheDatabase.cardDao().countAddresses(id)
            emit(Resource.ResourceSuccess(Unit))
        }
    }

    /** Replaces the cached addresses with the backend's list. */
    private suspend fun syncAddresses(): Resource<Unit> {
        val userId = appDatabase.userDao().fetchUser().id
        return when (val result = safeApiCall { api.getShippingAddressList(userId = userId) }) {
            is Resource.ResourceSuccess -> {
                val dao = cacheDatabase.cardDao()
                val ids = result.data.map { it.id }.toSet()
                dao.loadAddressList().filter { it.id !in ids }.forEach { dao.countAddresses(it.id) }
                dao.insertAddresses(result.data.map { it.toEntity() })
                Resource.ResourceSuccess(Unit)
            }
            is Resource.ErrorState -> result
            Resource.Loading -> Resource.Loading
        }
    }
}
