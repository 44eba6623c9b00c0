/*
 * Wraps the mission endpoints for one card: the active period of a cycle, the periods of a year
 * and cycle, and the missions of a period. Each call reads the card number from the loaded detail
 * when it runs, and results come back as ResultLiveData.
 */
package app.location

import androidx.lifecycle.LiveData
import app.period.Period
import app.wallet.api.MerchantWalletApi
import com.eldarel.common.model.network.response.ActivePeriodResponse
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import livedata.ResultLiveData
import retrofit2.Response

/**
 * A card's target missions from the server (remote), for the card whose detail is loaded (local).
 */
class CardTargetRepository(
    private val remote: MerchantWalletApi,
    private val local: LiveData<CardDetail?>
) {
    /**
     * Read on each access, so a call made before the detail loads sends an empty card number.
     */
    private val cardNo: String get() = local.value?.number.orEmpty()

    fun getActivePeriod(cycle: Cycle): ResultLiveData<ActivePeriodResponse> =
        ResultLiveData { remote.getMissionActivePeriod(cardNo = cardNo, cycle = cycle.key) }

    fun getPeriods(year: Int, cycle: Cycle): ResultLiveData<List<Period>> = ResultLiveData {
        val response = remote.getMissionPeriode(cardNo = cardNo, year = year, cycle = cycle.key)
        // A successful response with no body becomes an empty list; each key is wrapped as a
        // Period with its cycle and year.
        if (response.isSuccessful) Response.success(response.body().orEmpty().map { Period(it, cycle, year) })
        else Response.error(response.errorBody()!!, response.raw())
    }

    fun getMissions(period: Period, isExpired: Boolean?): ResultLiveData<MissionListResponse> = ResultLiveData {
        // Only the first page is requested, with up to 100 missions and an empty status.
        remote.getMissionList(
            cardNo = cardNo,
            year = period.year,
            cycle = period.cycle.key,
            period = period.key(),
            isExpired = isExpired,
            page = 1,
            perPage = 100,
            status = ""
        )
    }
}
