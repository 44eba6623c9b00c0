/*
 * Drives a membership detail screen: it reads the membership id from the bundle, takes detail,
 * form and policy-link streams from the repository, and derives distributor and loading states
 * from them. Each detail value flows through detailLiveData into distributorState, which merges
 * and filters distributor lists and then either publishes the list or, for a single distributor,
 * switches to its store lookup. statusLiveData and detailStatusLoading combine these streams into
 * the screen's loading flags. Form answers live in the repository, and generateCustomer turns them
 * into the request body that postFormOpenMembership sends.
 */
package com.eldarel.wallet.ui.membership.detail

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.common.model.network.response.PostFormOpemMembershipResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import membershipdetail.DetailState as DistributorState
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import location.LocationResult
import model.OpenMembershipArgs
import livedata.combineWith
import org.koin.core.component.inject
import livedata.ResultLiveData
import livedata.asData
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.form.Form
import app.location.ImageStorage
import app.location.DistributorSelector
import app.location.OpenMembershipRepo
import app.common.ui.TransactionUtils

class DetailViewModel(
    arg: Bundle
) : BaseViewModel() {

    private val postRepository: MerchantWalletApi by inject()

    val args = arg.getParcelable<OpenMembershipArgs>("arg-openmembership")
    /**
     * Uses the parcelable args' id when both are present; otherwise it reads "arg-id", which
     * Bundle.getInt returns as 0 when the key is missing.
     */
    private val id = args?.id ?: arg.getInt("arg-id")

    private val repository = OpenMembershipRepo(viewModelScope.coroutineContext)

    val detailResult = repository.detailState
    /**
     * The form stream is requested once, at construction, for the id resolved above.
     */
    val formState = repository.getForm(id)

    val detailLiveData = detailResult.asData()

    private val distributorSelector = DistributorSelector(viewModelScope)

    init {
        ImageStorage()
    }

    /**
     * switchMap restarts the builder on every new detail value and drops the previous one. A null
     * detail emits nothing, so distributorState keeps its last value.
     */
    val distributorState: LiveData<DistributorState> = detailLiveData.switchMap { details ->
        liveData {
            if (details == null) return@liveData
            val rule = details.giftcardRule
            if (rule == null) {
                emit(DistributorState.Error(NullPointerException("null rule")))
                return@liveData
            }

            emit(DistributorState.Loading)
            val distributors = arrayListOf<CardDetail.Program.Distributor>()

            // Distributors whose names count as a platform source are skipped, and a missing id is
            // stored as 0.
            rule.distributors?.forEach {
                if (!TransactionUtils.isPlatformSource(it.name)) {
                    distributors.add(
                        CardDetail.Program.Distributor(
                            it.id ?: 0,
                            it.name,
                            it.code
                        )
                    )
                }
            }

            // additional distributors are only added when their id is not listed yet
            rule.additionalDistributors?.forEach {
                if (!TransactionUtils.isPlatformSource(it.name)) {
                    // An additional distributor is added only if no id already collected equals
                    // its own id.
                    if (distributors.none { e -> it.id == e.id }) {
                        distributors.add(
                            CardDetail.Program.Distributor(
                                it.id ?: 0,
                                it.name,
                                it.code
                            )
                        )
                    }
                }
            }

            // The list is ordered by code, so distributors with codes "b" and "a" are emitted as
            // [a, b].
            if (distributors.size > 1) {
                distributors.sortBy { it.code }
            }

            // With exactly one distributor, the state follows that distributor's store lookup,
            // with each result mapped to Stores. Zero distributors, or two or more, are published
            // as a Distributors list, which is empty in the zero case.
            if (distributors.size == 1) {
                val distributor = distributors.first()
                emitSource(distributorSelector.storesFor(distributor).map { DistributorState.Stores((it as LocationResult.Success).resource, distributor) })
            } else {
                emit(DistributorState.Distributors(distributors.toList()))
            }
        }
    }

    val policyLinkResult = repository.getPolicyLink()

    /**
     * Runs getDetail on the IO dispatcher. Its results reach this class through
     * repository.detailState, not through a return value.
     */
    fun loadDetail() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.getDetail(id)
        }
    }

    /**
     * FINISHED is reported only when neither the detail nor the form's network state is Loading,
     * and a null form counts as not loading. The LOADING model always carries null responses.
     */
    val statusLiveData = detailResult.combineWith(formState) { details, form ->
        return@combineWith when {
            form?.networkState !is Resource.Loading && details !is Resource.Loading ->
                FormModel(details, form?.networkState, FormModel.Status.FINISHED)
            else -> FormModel(null, null, FormModel.Status.LOADING)
        }
    }

    /**
     * Stays null until both streams have a value, then is true while either the detail or the
     * distributor state is loading.
     */
    val detailStatusLoading = detailResult.combineWith(distributorState) { detail, distributor ->
        if (detail == null || distributor == null) return@combineWith null
        return@combineWith detail is Resource.Loading || distributor is DistributorState.Loading
    }

    fun bindPolicyLink(textView: TextView, layout: ShimmerLayout?): Observer<Resource<PolicyLinkResponse>> {
        return repository.getPolicyObserver(textView, layout)
    }

    /**
     * Posts to the openMembershipId passed in, not to this view model's id. It uses
     * generateCustomer's default, so identity_number is null.
     */
    fun postFormOpenMembership(openMembershipId: Int?): ResultLiveData<PostFormOpemMembershipResponse> {
        return ResultLiveData(viewModelScope) {
            val customerFormRequest = generateCustomer()

            postRepository.postMembershipDetailForm(id = openMembershipId, body = customerFormRequest)
        }
    }

    fun getFormValues(): Map<Form, Form.Answer> {
        return repository.answers
    }

    /**
     * Replaces the whole answer map held by the repository.
     */
    fun saveFormValues(it: Map<Form, Form.Answer>) {
        repository.answers = it
    }

    /**
     * The six excluded keys go into dedicated request fields; all other answers are flattened into
     * formData. Phone falls back to the stored user's phone. With postId, identity_number is the
     * user's id number, or "ID" when that is null or blank.
     */
    suspend fun generateCustomer(postId: Boolean = false): CustomerFormRequest {
        val flattenFormValues = mutableListOf<CustomerFormRequest.ValueCustomerData>()
        val excludeKey = mapOf(
            "name" to 1,
            "email" to 1,
            "phone" to 1,
            "birthday" to 1,
            "sex" to 1,
            "city" to 1
        )

        // Iterates the repository's answers and flattens each answer whose form key is not one of
        // the six excluded keys.
        getFormValues().forEach { (k, v) ->
            if (!excludeKey.containsKey(k.key)) flattenFormValues.add(
                CustomerFormRequest.ValueCustomerData(
                    k.key,
                    v.value
                )
            )
        }

        val user = repository.appDatabase.userDao().fetchUser()

        return CustomerFormRequest(
            name = findFormValue("name")?.trim(),
            email = findFormValue("email")?.trim(),
            phone = findFormValue("phone")?.trim() ?: user?.phone,
            birthday = findFormValue("birthday")?.trim(),
            sex = findFormValue("sex")?.trim(),
            city = findFormValue("city")?.trim(),
            formData = flattenFormValues,
            identity_number = if (postId) user?.idNumber.takeUnless { it.isNullOrBlank() } ?: "ID" else null
        )
    }

    /**
     * Returns the first answer whose form key matches, and null when there is no match or the
     * answer's value is null.
     */
    fun findFormValue(key: String): String? {
        return getFormValues().entries.firstOrNull { it.key.key == key }?.value?.value
    }

    data class FormModel(
        val responseDetail: Resource<OpenMembershipDetailResponse>?,
        val responseForm: Resource<OpenMembershipFormResponse>?,
        val status: Status
    ) {
        enum class Status {
            LOADING, FINISHED
        }
    }
}
