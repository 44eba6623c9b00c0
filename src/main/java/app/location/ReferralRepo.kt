/*
 * Exposes referral perks and referral history counts as ResultLiveData results computed on the IO
 * dispatcher within the view model's coroutine context.
 */
package app.location

import app.wallet.livedata.ResultLiveData
import app.wallet.mapper.getReferral
import com.eldarel.common.model.network.request.ReferralHistoriesRequest
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.wallet.base.BaseRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ReferralRepo(viewModelScope: CoroutineScope) : BaseRepository() {

    private val scope = viewModelScope

    /**
     * Adding Dispatchers.IO replaces only the dispatcher, so the work still belongs to the view
     * model's Job and is cancelled with it.
     */
    fun fetchPerks(page: Int, size: Int) = ResultLiveData<PerkResponse>(
        scope.coroutineContext + Dispatchers.IO
    ) {
        val api = this@ReferralRepo.api
        api.getReferralPerks(page = page, size = size)
    }

    /**
     * After a successful response, a record built from the response, programId and count is
     * inserted through the referral count DAO.
     */
    fun fetchReferralCount(programId: String, count: Int) =
        ResultLiveData(scope.coroutineContext + Dispatchers.IO) {
            val request = ReferralHistoriesRequest(
                program = programId, programCount = count
            )
            val api = this@ReferralRepo.api
            api.getReferralHistories(body = request)
        }.onSuccess { response ->
            database.referralCountDao().insert(getReferral(response, programId, count))
        }
}
