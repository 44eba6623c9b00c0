package app.wallet.pager

import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.urbanairship.UAirship
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.app.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mapper.toUser
import org.koin.core.component.inject

@Suppress("PropertyName", "EXPERIMENTAL_API_USAGE")
class MainViewModel : BaseViewModel() {

    private val database: AppDatabase by inject()
    private val api: MerchantWalletApi by inject()

    fun getUserProfile() {
        // The network call and the database write both block, so they run on IO.
        scope.launch(Dispatchers.IO) {
            // Only success is handled; any other result is dropped without effect.
            when (val result = ApiCallHelper.safeApiCall { api.getUserProfile() }) {
                is Resource.ResourceSuccess -> {
                    // The id is passed on only after the write returns. A later refresh updates
                    // the stored user in place.
                    val user = result.data.toUser()
                    database.userDao().updateData(user)

                    // Hand the user id to Urban Airship
                    UAirship.shared().namedUser.id = user.id.toString()
                }
                else -> Unit
            }
        }
    }
}
