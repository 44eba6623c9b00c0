package com.eldarel.mgl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.LeadGenerationShareRequest
import com.eldarel.common.model.network.response.LeadGenerationItemListResponse
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import sortfilter.SortFilterViewModel

/** The history tabs call the lead-generation view model by this spelling. */
typealias MglViewModel = MGLViewModel

/**
 * A card's lead generation, shared by the screens of [MGLActivity]: its detail, the selected
 * category tab, the search query and its items.
 */
class MGLViewModel : SortFilterViewModel(), KoinComponent {
    private val api: MerchantWalletApi by inject()
    private val detail = MutableLiveData<LeadsGenerationsDetailResponse.Data?>()
    private val loading = MutableLiveData<Resource<*>?>()
    private val seller = MutableLiveData<String?>()
    private val query = MutableLiveData<String?>()
    private var tab: Int? = null
    private var cardMaskedId = ""
    private var programId = ""

    fun leadsDetail(): LiveData<LeadsGenerationsDetailResponse.Data?> = detail
    fun loading(): LiveData<Resource<*>?> = loading
    fun sellerName(): LiveData<String?> = seller
    fun searchQuery(): MutableLiveData<String?> = query
    fun selectTab(position: Int) { tab = position }
    fun selectedTab(): Int? = tab
    fun getCardMaskedId(): String = cardMaskedId

    /** Loads the card's lead generation with the program id. */
    fun load(cardMaskedId: String, programId: String) {
        this.cardMaskedId = cardMaskedId
        this.programId = programId
        loading.value = Resource.Loading
        viewModelScope.launch {
            val res = ApiCallHelper.safeApiCall { api.getLeadGenerations(cardMaskedId, programId) }
            if (res is Resource.ResourceSuccess) {
                seller.value = res.data.data?.sellerName
                detail.value = res.data.data
            }
            loading.value = res
        }
    }

    /** The items of a category (null for all) whose name holds the keyword. */
    fun items(categoryId: Int?, keyword: String): LiveData<Resource<LeadGenerationItemListResponse>> = MutableLiveData<Resource<LeadGenerationItemListResponse>>().also {
        viewModelScope.launch {
            it.value = ApiCallHelper.safeApiCall {
                api.getLeadGenerationsItems(cardId = cardMaskedId, mglProgramId = programId, categOryId = categoryId?.toString().orEmpty(), keyword = keyword, page = 1, perPage = 50)
            }
        }
    }

    /** Records a share of the lead generation to the platform. */
    fun share(platform: String) = viewModelScope.launch {
        ApiCallHelper.safeApiCall { api.postShareLeadGenerations(cardMaskedId, programId, body = LeadGenerationShareRequest(platform)) }
    }
}
