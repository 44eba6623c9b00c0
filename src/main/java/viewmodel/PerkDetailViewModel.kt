package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.PostPerkResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.model.Loyalty
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import android.os.Bundle

/**
 * The perk the perk screens were opened with ("perkId", "cardId" extras), loaded from the
 * backend and shared by the screens of the perk detail activity, with the card's loyalty level
 * that the perk's levels are checked against.
 */
class PerkDetailViewModel(extras: Bundle) : BaseViewModel() {

    private val api: MerchantWalletApi by inject()
    private val perkId: Int? = extras.get("perkId")?.toString()?.toIntOrNull()
    private val cardId: Int? = extras.get("cardId")?.toString()?.toIntOrNull()

    val resource = MutableLiveData<Resource<PerkResponse>>()
    val perk = MutableLiveData<PerkResponse?>()
    var loyaltyLevel: Loyalty.Level? = null
        private set

    init {
        resource.value = Resource.Loading
        scope.launch {
            // The level is known before the perk shows, so its eligibility is checked at once.
            val card = cardId?.let { safeApiCall { api.getCardDetail(no = it.toString()) } }
            if (card is Resource.ResourceSuccess) loyaltyLevel = card.data.loyalty.level
            val result = safeApiCall { api.getPerkDetail(id = perkId, cardID = cardId) }
            if (result is Resource.ResourceSuccess) perk.value = result.data
            resource.value = result
        }
    }

    fun responses(): LiveData<PerkResponse?> = perk

    /** Takes the perk for the card, with the given answers (none for a perk that asks nothing). */
    fun submitSurveyAnswers(vararg answers: OrderPerkRequest.SurveyAnswers): LiveData<Resource<PostPerkResponse>> = liveData {
        emit(Resource.Loading)
        emit(safeApiCall { api.postPerk(body = OrderPerkRequest(perk.value?.id ?: perkId, cardId, answers.toList())) })
    }

    fun submitPerk() = submitSurveyAnswers()
}
