/*
 * Fetches open-membership data for the user's current country and location and exposes it as
 * LiveData. The country code from LocationRepo feeds three paths: a one-shot list request whose
 * rows replace the Room cache, a paged near-me listing rebuilt on each retryTrigger emission, and
 * a policy link keyed by the countrySwitch value. Caching a list response posts to retryTrigger,
 * so every observer of getPagedList gets a fresh paging pipeline after each cache refresh. getForm
 * loads a form, builds its fields with the stored user, and fills the shared answers map only
 * while that map is empty.
 */
package app.location

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.room.withTransaction
import app.form.Form
import app.location.LocationRepo.LocationState
import app.membership.banner.MembershipBanner
import app.membership.list.OpenMembershipAdapter
import app.policy.PolicyVMHelper
import app.common.ui.DateUtils
import app.wallet.api.ApiCallHelper
import app.wallet.api.Resource
import app.wallet.livedata.Listing
import livedata.ResultLiveData
import mapper.CashierMapper
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.OpenMembershipListResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class OpenMembershipRepo(
    val coroutineContext: CoroutineContext
) : com.eldarel.wallet.base.BaseRepository(), PolicyVMHelper {
    /**
     * Each reload emits Starting first, then exactly one of the other states: Unavailable when
     * location permission is missing, Failed with the cause, or Ready with the listing.
     */
    sealed class ListState {
        object Starting : ListState()
        object Unavailable : ListState()
        class Failed(val error: Exception) : ListState()
        class Ready(val result: Listing<OpenMembershipAdapter.Item, OpenMembershipListResponse>) : ListState()
    }

    /**
     * Both variants carry the network Resource; FormResult is built only from a success and adds
     * the Form fields derived from it.
     */
    sealed class FormState(val networkState: Resource<OpenMembershipFormResponse>) {
        class FormNetworkState(networkState: Resource<OpenMembershipFormResponse>) : FormState(networkState)
        class FormResult(networkState: Resource.ResourceSuccess<OpenMembershipFormResponse>, val list: List<Form>) : FormState(networkState)
    }

    /**
     * Single source of the country code read by request, cacheRows, the paging pipeline and the
     * policy link.
     */
    private val locationProvider = LocationRepo()

    /**
     * load() runs during construction, so the list request starts as soon as the repo is created,
     * and each successful response goes through cacheRows.
     */
    private val membershipList = ResultLiveData(context = coroutineContext,
        networkCall = { request() }
    ).onSuccess {
        cacheRows(it)
    }.load()

    private suspend fun request(): Response<OpenMembershipListResponse> {
        val countryCode = locationProvider.currentCountryCode()
        // A null country code is sent as an empty string.
        return api.getMembershipList(country = countryCode.orEmpty())
    }

    /**
     * Each row's list index is passed to the mapper, and the country code is read again at cache
     * time rather than reused from the request.
     */
    private suspend fun cacheRows(response: OpenMembershipListResponse) {
        val rows = response.rows.mapIndexed { index, membership ->
            CashierMapper.toEntity(membership, index, locationProvider.currentCountryCode())
        }

        // Clear and insert share one transaction, so if insertAll throws, the clear is rolled back
        // with it.
        cacheDatabase.withTransaction {
            cacheDatabase.openMembershipDao().clear()
            cacheDatabase.openMembershipDao().insertAll(rows)
        }
        // Posting here re-runs every getPagedList switchMap, rebuilding the paged list after the
        // cache changes.
        retryTrigger.postValue(null)
    }

    /**
     * Created once and shared; rowsByIdFlow returns this same query without any filtering.
     */
    private val rowsFlow = cacheDatabase.openMembershipDao().observeAll()

    val rowsByIdFlow get() = rowsFlow

    fun getRowsById(id: Int) = cacheDatabase.openMembershipDao().observeById(id)

    fun getRowsByIds(filterIds: IntArray) = cacheDatabase.openMembershipDao().getByIds(filterIds)

    val detailState = MutableLiveData<Resource<OpenMembershipDetailResponse>>()

    /**
     * Loading and then the result are posted to the one shared detailState, so with overlapping
     * calls for different ids the last post wins.
     */
    suspend fun getDetail(id: Int) {
        withContext(Dispatchers.IO) {
            detailState.postValue(Resource.Loading)
            val result = ApiCallHelper.safeApiCall {
                api.getMembershipDetail(id = id)
            }
            detailState.postValue(result)
        }
    }

    /**
     * Unlike getDetail, each call returns its own ResultLiveData with no shared state, and the
     * request runs with IO added to the repo context.
     */
    fun getDetailLiveData(id: Int) = ResultLiveData(context = coroutineContext + Dispatchers.IO) {
        api.getMembershipDetail(id = id)
    }

    // Posting to this reloads the paged list
    val retryTrigger = MutableLiveData<Void?>()

    /**
     * retryTrigger starts with no value, so nothing is emitted until something posts to it, such
     * as cacheRows or the listing's retry callback.
     */
    fun getPagedList(id: Int?): LiveData<ListState> {
        return retryTrigger.switchMap {
            liveData<ListState>(context = coroutineContext) {
                emit(ListState.Starting)
                when (val location = locationProvider.lastLocation()) {
                    LocationState.NoPermission -> {
                        emit(ListState.Unavailable)
                    }
                    LocationState.Unavailable -> {
                        emit(ListState.Failed(RuntimeException("location not available")))
                    }
                    else -> {
                        val currentCountryCode = locationProvider.currentCountryCode()
                        // This branch covers Available and Error; an Error's exception is
                        // reported, and a missing country code or any other non-Available state
                        // reports a NullPointerException.
                        if (currentCountryCode == null || location !is LocationState.Available) {
                            val error = (location as? LocationState.Error)?.exception
                                ?: NullPointerException("null location")
                            error.printStackTrace()
                            emit(ListState.Failed(error))
                        } else {
                            // With an initial hint of 40 and a page size of 20, the first request
                            // asks for page 1 with perPage 40, and later requests ask for perPage
                            // 20.
                            val factory = DataSourceFactory(id, location.location, currentCountryCode)
                            val pagedList = LivePagedListBuilder(
                                factory,
                                PagedList.Config.Builder()
                                    .setEnablePlaceholders(true)
                                    .setPageSize(20)
                                    .setInitialLoadSizeHint(40)
                                    .build()
                            ).build()
                            // The factory posts each DataSource it creates, so these switchMaps
                            // always follow the newest source's initial and append states.
                            val sourceLiveData = factory.sourceLiveData
                            val refreshState = sourceLiveData.switchMap { it.initialStateLiveData }
                            val networkState = sourceLiveData.switchMap { it.afterState }
                            // The retry callback posts to retryTrigger, which repeats the location
                            // and country checks before building a new list.
                            emit(
                                ListState.Ready(
                                    Listing(pagedList, networkState, { retryTrigger.postValue(null) }, refreshState)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Seeded with the country code read once at construction.
     */
    private val countrySwitch = MutableLiveData<String>(locationProvider.currentCountryCode())

    /**
     * Each country value that is set swaps in a new policy request for that code.
     */
    private val countryCodePolicyLink = countrySwitch.switchMap { countryCode ->
        getPolicyNetworkLiveData(coroutineContext, countryCode, null)
    }

    fun getPolicyLink(): LiveData<Resource<PolicyLinkResponse>> {
        return countryCodePolicyLink
    }

    fun getMembershipList(): ResultLiveData<OpenMembershipListResponse> {
        return membershipList
    }

    fun getRowsByQuery(query: String) = cacheDatabase.openMembershipDao().searchByQuery(query)

    /**
     * Emits Loading, then the raw network state, and on success a FormResult with the built
     * fields.
     */
    fun getForm(id: Int): LiveData<FormState> = liveData<FormState>(coroutineContext) {
        emit(FormState.FormNetworkState(Resource.Loading))
        val networkState = ApiCallHelper.safeApiCall {
            api.getMembershipDetailForm(id = id)
        }
        emit(FormState.FormNetworkState(networkState))
        // On any non-success, the flow stops after emitting the failed state and no FormResult is
        // sent.
        if (networkState !is Resource.ResourceSuccess) return@liveData
        val formResponse = networkState.data

        val user = appDatabase.userDao().fetchUser()
        val countryName = locationProvider.currentCountryName()
        // A null isReadOnly counts as false, so the registration forms are used.
        val list = if (formResponse.isReadOnly == true) {
            Form.fromOpenMembershipResponse(formResponse, user, false, Locale.getDefault().language, countryName)
        } else {
            Form.fromRegistrationForms(formResponse.registrationForms.orEmpty(), user, false, Locale.getDefault().language, countryName)
        }
        // Once answers holds entries, later calls leave it untouched, even for a different form
        // id.
        if (answers.isEmpty()) {
            // Pre-fill answers from the user's profile and the fields' default options
            val map = list.mapNotNull {
                val type = it.type
                val answer = when {
                    // Profile keys are matched case-insensitively and are checked before the field
                    // type, so a Radio field keyed "sex" takes the user's value.
                    it.key.equals("name", true) -> user?.name
                    it.key.equals("phone", true) -> user?.phone
                    it.key.equals("email", true) -> user?.email
                    it.key.equals("sex", true) -> user?.sex
                    it.key.equals("birthday", true) -> user?.birthday
                    // Default option values are joined with commas: defaults "a" and "c" give
                    // "a,c", and no defaults give "", which is non-null, so the field is kept.
                    type == Form.FieldType.Checkbox -> it.options.filter { it.isDefault }.joinToString(",") { it.value }
                    type == Form.FieldType.Radio -> it.options.firstOrNull { it.isDefault }?.value
                    else -> null
                }
                val displayValue = when (type) {
                    Form.FieldType.Checkbox -> null
                    // A date answer is shown through DateUtils.formatDate, while the stored answer
                    // keeps its raw value.
                    Form.FieldType.DatePicker -> answer?.let { DateUtils.formatDate(it) }
                    // Only the last path segment is displayed, for example "dir/photo.jpg" shows
                    // "photo.jpg".
                    Form.FieldType.File, Form.FieldType.TakePhoto -> answer?.split("/")?.lastOrNull()
                    // Answer "3" shows the label of the option whose value is "3", or else the
                    // label at index 2; an answer of 0, a negative number or a non-number shows
                    // "".
                    Form.FieldType.Star -> {
                        val rating = answer?.toIntOrNull()
                        if (rating != null && rating > 0) {
                            it.options.firstOrNull { option -> option.value == rating.toString() }?.label
                                ?: it.options.getOrNull(rating - 1)?.label
                        } else {
                            ""
                        }
                    }
                    else -> answer
                }
                // Fields without an answer are dropped here, so the display value computed above
                // is discarded for them.
                answer ?: return@mapNotNull null
                it to Form.Answer(answer, displayValue)
            }.toMap()
            answers = map
        }
        emit(FormState.FormResult(networkState, list))
    }

    /**
     * Public, mutable state shared by every getForm call on this repo.
     */
    var answers: Map<Form, Form.Answer> = emptyMap()

    /**
     * Paging calls create() again after each invalidation, so each DataSource is built with the
     * same category, location and country.
     */
    inner class DataSourceFactory(
        private val categoryId: Int?,
        private val loc: Location,
        private val country: String
    ) : androidx.paging.DataSource.Factory<Int, OpenMembershipAdapter.Item>() {
        val sourceLiveData = MutableLiveData<OpenMembershipRepo.DataSourceFactory.DataSource>()

        override fun create(): DataSource {
            val source = DataSource(categoryId, loc, country)
            // postValue delivers the new source to sourceLiveData asynchronously on the main
            // thread.
            sourceLiveData.postValue(source)
            return source
        }

        inner class DataSource(
            val categoryId: Int?,
            val location: Location,
            val countryCode: String?
        ) : PageKeyedDataSource<Int, OpenMembershipAdapter.Item>() {

            val initialStateLiveData = MutableLiveData<Resource<OpenMembershipListResponse>>()
            val afterState = MutableLiveData<Resource<OpenMembershipListResponse>>()

            override fun loadInitial(
                params: PageKeyedDataSource.LoadInitialParams<Int>,
                callback: PageKeyedDataSource.LoadInitialCallback<Int, OpenMembershipAdapter.Item>
            ) {
                val requestedLoadSize = params.requestedLoadSize
                // runBlocking holds the paging thread until the request finishes, so onResult is
                // called before the method returns.
                runBlocking {
                    initialStateLiveData.postValue(Resource.Loading)
                    val networkState = ApiCallHelper.safeApiCall {
                        api.openMembershipNearMe(
                            lat = location.latitude,
                            longitude = location.longitude,
                            countryCode = countryCode.orEmpty(),
                            page = 1,
                            perPage = requestedLoadSize
                        )
                    }
                    if (networkState is Resource.ResourceSuccess) {
                        val rows = networkState.data.rows.mapIndexed { index, row ->
                            OpenMembershipAdapter.Item.Membership(CashierMapper.toEntity(row, index, countryCode))
                        }
                        // Listings for "ID" start with the category's banner, if it has one
                        val banner = if (countryCode == "ID" && rows.isNotEmpty()) {
                            categoryId?.let { MembershipBanner.fromCategoryId(it) }
                                ?.let { OpenMembershipAdapter.Item.Banner(it) }
                        } else {
                            null
                        }
                        val items = if (banner != null) listOf<OpenMembershipAdapter.Item>(banner) + rows else rows
                        // The previous key is 0 and the next key is 2, so the first loadAfter asks
                        // for page 2.
                        callback.onResult(items, 0, 2)
                    }
                    // The state is posted after onResult and also on failure, in which case
                    // onResult is never called.
                    initialStateLiveData.postValue(networkState)
                }
            }

            override fun loadAfter(
                params: PageKeyedDataSource.LoadParams<Int>,
                callback: PageKeyedDataSource.LoadCallback<Int, OpenMembershipAdapter.Item>
            ) {
                val page = params.key
                val requestedLoadSize = params.requestedLoadSize
                runBlocking {
                    afterState.postValue(Resource.Loading)
                    val networkState = ApiCallHelper.safeApiCall {
                        api.openMembershipNearMe(
                            lat = location.latitude,
                            longitude = location.longitude,
                            countryCode = countryCode.orEmpty(),
                            page = page,
                            perPage = requestedLoadSize
                        )
                    }
                    if (networkState is Resource.ResourceSuccess) {
                        val rows = networkState.data.rows.mapIndexed { index, row ->
                            OpenMembershipAdapter.Item.Membership(CashierMapper.toEntity(row, index, countryCode))
                        }
                        // The next key is always page + 1, so page 2 leads to a request for page
                        // 3.
                        callback.onResult(rows, page + 1)
                    }
                    // afterState gets the outcome whether or not rows were delivered.
                    afterState.postValue(networkState)
                }
            }

            /**
             * Nothing is loaded before the first page, because this method never calls its
             * callback.
             */
            override fun loadBefore(
                params: PageKeyedDataSource.LoadParams<Int>,
                callback: PageKeyedDataSource.LoadCallback<Int, OpenMembershipAdapter.Item>
            ) {

            }
        }
    }
}
