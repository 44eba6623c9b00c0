/*
 * Derives a card's target data from its card detail. The mission cycles in the detail feed
 * selectedCycle, which resets to the first cycle whenever the list changes. Each selected cycle
 * then drives two requests: the active period, and the periods for the year read at construction.
 * periodsWithResponse pairs the two results for the pager, while uiState follows only the periods
 * request. Missions are cached per period, and pageIndexByCycle holds the page the fragment last
 * showed for each cycle.
 */
package app.teltafen

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.location.CardTargetRepository
import app.period.Period
import livedata.ResultLiveData
import livedata.ResultLiveData.Companion.switchMapResultSuccess
import livedata.asData
import livedata.combineWith
import livedata.derived
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import java.util.Calendar

class CardTargetViewModel() : BaseCardDetailFragment.BaseViewModel() {
    private val targetRepository = CardTargetRepository(merchantWalletApi, cardDetail)

    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * distinctUntilChanged stops card detail updates that carry an equal cycle list from resetting
     * the user's selection below.
     */
    val cycles = cardDetail.map { it?.missionCycle }.distinctUntilChanged()

    /**
     * Each new cycle list replaces any cycle the user chose with the list's first entry, or with
     * null when the list is null or empty.
     */
    val selectedCycle = MediatorLiveData<Cycle>().apply {
        addSource(cycles) {
            selectFirstCycle(this,it)
        }
    }

    private val activePeriod =  selectedCycle.switchMapResultSuccess {
        // A null selection, as from an empty cycle list, yields an error result instead of a
        // request.
        if(it == null) ResultLiveData.error("null cycle")
        else targetRepository.getActivePeriod(it)
    }

    private val periods = selectedCycle.switchMapResultSuccess {
        if(it == null) ResultLiveData.error("null cycle")
        else targetRepository.getPeriods(currentYear,it)
    }.derived()

    val periodsWithResponse = periods.asData().combineWith(activePeriod.asData()){ first, second ->
        if(first == null) return@combineWith null
        Pair(first,second)
    }.distinctUntilChanged()

    val uiState = MediatorLiveData<Resource<*>>().apply {
        addSource(periods) { state ->
            forwardState(state)
        }
    }

    private fun MediatorLiveData<Resource<*>>.forwardState(source: Resource<*>) {
        mergeStates(source)
    }
    /**
     * For example, [Success, Loading] posts Loading and [Loading, Error] posts the error. All
     * successes post the first one, and any other mix leaves the value unchanged.
     */
    private fun MediatorLiveData<Resource<*>>.mergeStates(vararg states: Resource<*>) {
        // Error → Loading → Success (in that order)
        when {
            states.any { it is Resource.ErrorState } -> {
                this.value = states.firstNotNullOf { it as? Resource.ErrorState }
            }
            states.any { it is Resource.Loading } -> {
                this.value = Resource.Loading
            }
            else -> {
                val successes = states.mapNotNull { it as? Resource.ResourceSuccess<*> }
                if (successes.size == states.size) {
                    this.value = successes.first()
                }
            }
        }
    }

    private fun selectFirstCycle(result: MediatorLiveData<Cycle>, cycles: List<Cycle>?) {
        result.value = cycles?.firstOrNull()
    }

    /**
     * The cache is keyed only by period and is never cleared, so each period's missions are
     * requested once per view model.
     */
    private val missionCache = mutableMapOf<Period, ResultLiveData<MissionListResponse>>()

    fun getMissions(period: Period): ResultLiveData<MissionListResponse> {
        return missionCache.getOrPut(period) {
            targetRepository.getMissions(period, null)
        }
    }

    val pageIndexByCycle = mutableMapOf<Cycle, Int>()
}
