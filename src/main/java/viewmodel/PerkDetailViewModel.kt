package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.wallet.base.BaseViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import android.os.Bundle

/**
 * The perk the perk screens were opened with ("perkId", "cardId" extras), loaded from the
 * backend and shared by the screens of the perk detail activity.
 */
class PerkDetailViewModel(extras: Bundle) : BaseViewModel() {

    private val api: MerchantWalletApi by inject()
    private val perkId: Int? = extras.get("perkId")?.toString()?.toIntOrNull()
    private val cardId: Int? = extras.get("cardId")?.toString()?.toIntOrNull()

    val resource = MutableLiveData<Resource<PerkResponse>>()
    val perk = MutableLiveData<PerkResponse?>()

    init {
        resource.value = Resource.Loading
        scope.launch {
            val result = safeApiCall { api.getPerkDetail(id = perkId, cardID = cardId) }
            if (result is Resource.ResourceSuccess) perk.value = result.data
            resource.value = result
        }
    }

    fun responses(): LiveData<PerkResponse?> = perk
}
