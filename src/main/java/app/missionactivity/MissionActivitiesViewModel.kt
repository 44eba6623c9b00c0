/*
 * Manages one card's missions. A successful init call builds two paged listings, active and
 * history, each paired with the card's cached opened-mission rows. Events posted through sendEvent
 * drive the detail fetches: opening a mission loads its detail and records it in the cache, and
 * choosing a task loads the task and builds its forms from the card's cached detail. The first
 * form build fills answers from earlier submissions. submitTask then sends those answers for the
 * current SubmitMission event, so that event must be sent first.
 */
package app.missionactivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.mission.MissionPagingDataSource
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import app.paging.PagingFetcher
import livedata.ResultLiveData
import livedata.asData
import app.common.ui.HtmlFormatter
import app.form.Form
import app.model.isPastDateString
import com.eldarel.common.model.network.request.SubmitTaskRequest
import com.eldarel.common.model.network.response.MissionActivityDetailResponse
import com.eldarel.common.model.network.response.MissionActivityInitResponse
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.common.model.network.response.SubmitTaskResponse
import com.eldarel.common.model.network.response.TaskDetailResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.CachedMissionEntity
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MissionActivitiesViewModel(private val cardNumber: String) : BaseViewModel() {

    /**
     * Both dependencies are looked up from Koin on first access, not at construction.
     */
    val repository: MerchantWalletApi by lazy { getKoin().get<MerchantWalletApi>() }
    val database: CacheDatabase by lazy { getKoin().get<CacheDatabase>() }

    val initMission = ResultLiveData(getCoroutineContext()) {
        repository.postMissionActivityInit(cardNumber = cardNumber)
    }

    /**
     * While init is not a success, the inner builder emits nothing, so observers get no listing.
     * Each later success builds a fresh listing.
     */
    val activeMission = initMission.switchMap {
        liveData(getCoroutineContext()) {
            if (it is Resource.ResourceSuccess) {
                emitSource(missionListPaging())
            }
        }
    }

    val historyMission = initMission.switchMap {
        liveData(getCoroutineContext()) {
            if (it is Resource.ResourceSuccess) {
                emitSource(missionListPaging(true))
            }
        }
    }

    private fun missionListPaging(
        isHistory: Boolean = false
    ): LiveData<Pair<PagingFetcher<MissionActivityListResponse.Data, MissionActivityListResponse>, List<CachedMissionEntity>?>> {
        // Posting to this trigger rebuilds the whole paged listing (used as the listing's refresh action)
        val refreshTrigger = MutableLiveData<Void?>(null)
        // The trigger starts with a null value, so the first observation builds a listing at once.
        // Every later post creates a new factory and paged list.
        return refreshTrigger.switchMap {
            liveData(getCoroutineContext()) {
                val factory = MissionPagingDataSource.Factory(cardNumber, null, isHistory)
                val pagedList = LivePagedListBuilder(
                    factory,
                    PagedList.Config.Builder()
                        .setPageSize(25)
                        .setInitialLoadSizeHint(25)
                        .build()
                ).build()
                // initialLoad follows only the current source's first-page state. networkState
                // merges first-page and later-page states, so it shows whichever changed last.
                val sourceLiveData = factory.pagingSource
                val initialLoad = sourceLiveData.switchMap { it.initialState }
                val networkState = sourceLiveData.switchMap { source ->
                    MediatorLiveData<Resource<MissionActivityListResponse>>().apply {
                        addSource(source.initialState) { value = it }
                        addSource(source.afterState) { value = it }
                    }
                }
                val listing = PagingFetcher<MissionActivityListResponse.Data, MissionActivityListResponse>(
                    pagedList,
                    networkState,
                    { refreshTrigger.postValue(null) },
                    initialLoad
                )
                // History listings are emitted without the locally cached missions
                database.missionDao().observe(cardNumber).collect {
                    emit(listing to if (isHistory) null else it)
                }
            }
        }
    }

    private val events = MutableLiveData<MissionEvent>()
    /**
     * Events that are not OpenMission yield an error result. SubmitMission also matches because it
     * extends OpenMission, so submit events fetch the mission detail too and write a cache row.
     */
    val missionDetail = ResultLiveData.map(events) {
        if (it is MissionEvent.OpenMission) {
            ResultLiveData(getCoroutineContext()) {
                // On success a row stamped with the current time records the mission as opened.
                // The active listing's cached list is observed from these rows.
                repository.getMissionActivityDetail(cardNumber = cardNumber, missionId = it.missionId)
            }.onSuccess { _ ->
                database.missionDao().insert(
                    CachedMissionEntity(
                        cardNumber = cardNumber,
                        missionId = it.missionId,
                        openedAt = System.currentTimeMillis(),
                    )
                )
            }
        } else {
            ResultLiveData.error("event not applicable")
        }
    }

    val taskDetail = ResultLiveData.map(events) {
        if (it is MissionEvent.SubmitMission) {
            // Clearing answers here means the next buildForms refills them from this task's stored
            // submissions instead of keeping answers from a previous task.
            updateAnswers(emptyMap())
            ResultLiveData(getCoroutineContext()) {
                repository.getTaskChallenge(
                    cardNumber = cardNumber,
                    missionId = it.missionId,
                    taskId = it.taskId
                )
            }
        } else {
            ResultLiveData.error("event not applicable")
        }
    }

    val forms: LiveData<List<Form>?> =
        (database.historyDao().getCardDetail(cardNumber).switchMap {
                // With no cached card detail the empty builder never emits, so forms stays unset
                // until a card detail appears.
                if (it == null) {
                    liveData { }
                } else {
                    taskDetail.asData().map { task ->
                        buildForms(it, task)
                    }
                }
            }).distinctUntilChanged()

    private fun buildForms(cardDetail: CardDetail, task: TaskDetailResponse?): List<Form>? {
        return task?.let {
            val taskActivity = it.memberActivityMissionTask
            // Elvis binds tighter than ||. Input is closed when the end date has passed, or when
            // the task status is approved or pending. An absent end date counts as not past.
            val isInputClosed = it.endAt?.let { end ->
                end.isPastDateString()
            } ?: false || taskActivity?.status == "approved"
                    || taskActivity?.status == "pending"
            Form.fromTaskQuestions(
                it.question,
                isInputClosed,
                cardDetail.merchant?.country
            ).also { forms ->
                if (answers.isEmpty()) {
                    // Only forms whose matching submission has a non-null answer get an entry.
                    // Forms without a submission are left out of the map.
                    answers = forms.mapNotNull { form ->
                        val taskSubmission =
                            taskActivity?.memberActivityMissionTaskSubmissions?.firstOrNull { submission ->
                                submission.questionId == form.id
                            }
                        val answer = taskSubmission?.answer
                        val displayedText =
                            when (Form.parseFieldType(taskSubmission?.questionType)) {
                                Form.FieldType.DatePicker -> answer?.let { answer ->
                                    HtmlFormatter.format(answer).toString()
                                }
                                Form.FieldType.File,
                                Form.FieldType.TakePhoto -> answer?.split("/")?.lastOrNull()
                                // A missing, non-numeric or non-positive star gives an empty
                                // display. For answer 3 the label of the option whose value is 3
                                // is used; otherwise the label of the option at index 2 is used.
                                Form.FieldType.Star -> answer?.toIntOrNull().let { star ->
                                    if (star == null || star <= 0) {
                                        ""
                                    } else {
                                        form.options.firstOrNull { option ->
                                            option.value == star.toString()
                                        }?.label ?: form.options.getOrNull(star - 1)?.label
                                    }
                                }
                                // Checkbox answers are still stored, but with a null display.
                                Form.FieldType.Checkbox -> null
                                else -> answer
                            }
                        answer?.let {
                            form to Form.Answer(it, display = displayedText)
                        }
                    }.toMap()
                }
            }
        }
    }

    fun sendEvent(event: MissionEvent) {
        // setValue means this must be called on the main thread. missionDetail and taskDetail both
        // react to each event.
        events.value = event
    }

    val event: MissionEvent?
        get() = events.value

    /**
     * Written only through updateAnswers or by the first form build after answers are cleared.
     */
    var answers: Map<Form, Form.Answer> = emptyMap()
        private set

    fun updateAnswers(answers: Map<Form, Form.Answer>) {
        this.answers = answers
    }

    fun submitTask(
        onSubmitRequest: (Resource<SubmitTaskResponse?>) -> Unit
    ) {
        // The answers are read before launching, so edits made during the request do not change
        // what is sent.
        val currentAnswers = answers
        // The method returns without calling the callback if there is no event or if the current
        // event is not a SubmitMission.
        val currentEvent = (event ?: return) as? MissionEvent.SubmitMission ?: return
        // The callback first receives Loading on the caller's thread. The result arrives later on
        // the main thread.
        onSubmitRequest(Resource.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // Each answer becomes a submission carrying its value, the form id, the question text
            // and the lowercased field type name.
            val request = SubmitTaskRequest(currentEvent.missionId, currentEvent.taskId,
                currentAnswers.map {
                    val (form, answer) = it
                    SubmitTaskRequest.Submission(answer.value, form.id, form.question,
                        form.type.name.lowercase())
                } as ArrayList<SubmitTaskRequest.Submission>
            )
            val response = safeApiCall {
                repository.submitTask(
                    cardNumber = cardNumber,
                    missionId = currentEvent.missionId,
                    taskId = currentEvent.taskId,
                    requestBody = request
                )
            }
            // The Resource from safeApiCall is handed back on the main thread.
            launch(Dispatchers.Main) {
                onSubmitRequest(response)
            }
        }
    }

    sealed class MissionEvent {
        companion object {
            fun openMission(missionId: Int) = OpenMission(missionId)
        }

        /**
         * This keeps the current missionId and sets the new task, so SubmitMission(7, 2).submit(5)
         * gives SubmitMission(7, 5). The exception is thrown if the event is not an OpenMission.
         */
        fun submit(taskId: Int): SubmitMission {
            return SubmitMission(
                asOpenMission()?.missionId
                    ?: throw IllegalArgumentException("unknown current mission"),
                taskId)
        }

        private fun asOpenMission(): OpenMission? {
            return this as? OpenMission
        }

        open class OpenMission(val missionId: Int) : MissionEvent()
        /**
         * Because this extends OpenMission, every check for OpenMission also matches submit
         * events.
         */
        open class SubmitMission(missionId: Int, val taskId: Int) : OpenMission(missionId)
    }
}
