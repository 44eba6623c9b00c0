package card.registration

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import app.form.Form
import app.form.Form.Answer
import app.location.CardRepo
import app.policy.PolicyVMHelper
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import livedata.ResultLiveData
import mapper.toUser
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.switchMap
import app.common.ui.DateUtils
import org.koin.core.component.inject
import java.util.Locale

/**
 * Drives card registration for one card number: it loads the card detail, builds the registration
 * forms from it, prefills their answers, and sends the answers through a chain of activation,
 * creation and form upload calls.
 */
class CardRegistrationViewModel(
    val cardNumber: String,
) : BaseViewModel(), PolicyVMHelper {
    /**
     * Handles the activate, create, update-form and upload-form calls made in processCard.
     */
    val registrationService = CardRepo(viewModelScope)

    private val database: AppDatabase by inject()
    private val cardRepository: MerchantWalletApi by inject()

    /**
     * Carries the status of the latest loadCardDetail call: Loading first, then the safeApiCall
     * result, whether it succeeded or failed.
     */
    val cardDetailState = MutableLiveData<Resource<CardDetailResponse>>()

    /**
     * Set only on a successful load. Each new value rebuilds forms and re-requests policyLink.
     */
    val cardDetail = MutableLiveData<CardDetailResponse>()
    /**
     * Written only through updateAnswers. While it is empty, the forms builder fills it with
     * prefilled values; once it holds anything, later card detail emissions leave it untouched so
     * user edits survive.
     */
    var answers: Map<Form, Answer> = mapOf()
        private set

    val forms =
        liveData(getCoroutineContext()) {
            // The stored user is read once when the LiveData becomes active, not on every card
            // detail emission.
            val user = database.userDao().fetchUser()
            cardDetail.asFlow().collect { cardDetail ->
                val program = cardDetail.program
                val forms = program.registrationForms ?: emptyList()
                val isGlobalIdRequired = cardDetail.info.isGlobalIdRequired
                val language = Locale.getDefault().language
                val merchantName = cardDetail.merchant?.name
                val newForms =
                    if (program.isRegistrationForm == true) {
                        Form.fromRegistrationForms(forms, user, isGlobalIdRequired, language, merchantName)
                    } else {
                        Form.fromCustomerRules(application, program.customerRules, user, isGlobalIdRequired, merchantName)
                    }
                if (answers.isEmpty()) {
                    updateAnswers(
                        newForms.mapNotNull { form ->
                            when {
                                // The key checks use equals with ignoreCase = true, so "Name" and
                                // "NAME" also match. Key matches are tested before field type, so
                                // a Radio form keyed "sex" takes the user's value, not its default
                                // option.
                                form.key.equals("name", true) -> {
                                    user?.name
                                }

                                form.key.equals("phone", true) -> {
                                    user?.phone
                                }

                                form.key.equals("email", true) -> {
                                    user?.email
                                }

                                form.key.equals("sex", true) -> {
                                    user?.sex
                                }

                                form.key.equals("birthday", true) -> {
                                    user?.birthday
                                }

                                form.type == Form.FieldType.Checkbox -> {
                                    // Joins the values of all default options, for example "a,b".
                                    // With no defaults this yields "", which is still non-null, so
                                    // the form still gets an Answer.
                                    form.options.filter { it.isDefault }.joinToString(",") { it.value }
                                }

                                form.type == Form.FieldType.Radio -> {
                                    form.options.find { it.isDefault }?.value
                                }

                                else -> {
                                    // Forms without a prefill value are dropped by mapNotNull and
                                    // get no entry in the answers map.
                                    null
                                }
                            }?.let {
                                form to
                                    Answer(
                                        it,
                                        when (form.type) {
                                            Form.FieldType.Checkbox -> null
                                            Form.FieldType.DatePicker -> DateUtils.formatDate(it)
                                            // Keeps only the last path segment, so
                                            // "dir/sub/photo.jpg" becomes "photo.jpg".
                                            Form.FieldType.File, Form.FieldType.TakePhoto -> it.split("/").lastOrNull()
                                            Form.FieldType.Star -> {
                                                // For "3", the label comes from the option whose
                                                // value is "3". If no option has that value, the
                                                // label of the third option (index 2) is used, or
                                                // null if there is none. Zero, negative or
                                                // non-numeric values give "".
                                                val number = it.toIntOrNull()
                                                if (number != null && number > 0) {
                                                    val label = form.options.find { it.value == number.toString() }?.label
                                                    label ?: form.options.getOrNull(number - 1)?.label
                                                } else {
                                                    ""
                                                }
                                            }

                                            else -> {
                                                it
                                            }
                                        },
                                    )
                            }
                        }.toMap(),
                    )
                }
                // Emits the forms on every card detail emission, even when answers were already
                // set and so not changed here.
                emit(newForms)
            }
        }
    val policyLink =
        cardDetail.switchMap {
            // switchMap drops the previous policy source and requests a new one each time
            // cardDetail changes.
            getPolicyNetworkLiveData(getCoroutineContext(), it?.program?.policyType, cardNumber)
        }

    /**
     * Returns the value of the first entry whose form key equals key exactly. Unlike the prefill
     * matching, this comparison is case-sensitive.
     */
    private fun findAnswerValue(
        answers: Map<Form, Answer>,
        key: String,
    ): String? = answers.entries.find { it.key.key == key }?.value?.value

    suspend fun generateFormRequest(
        answers: Map<Form, Answer>,
        withGlobalId: Boolean = true,
    ): CustomerFormRequest {
        val userInfo = database.userDao().fetchUser()
        // Keys sent as dedicated request fields instead of extra data
        val defaultKeys =
            mutableMapOf(
                "name" to 1,
                "email" to 1,
                "phone" to 1,
                "birthday" to 1,
                "sex" to 1,
                "city" to 1,
            )
        val extraData =
            answers
                .filter { !defaultKeys.containsKey(it.key.key) }
                .map { it.key to it.value }
                .map {
                    CustomerFormRequest.ValueCustomerData(
                        it.first.key,
                        it.second.value,
                    )
                }

        val name = findAnswerValue(answers, "name")?.trim()
        val email = findAnswerValue(answers, "email")?.trim()
        // Phone is always taken from the stored user, never from the answers, and is null when no
        // user is stored.
        val phone = userInfo?.phone
        val birthday = findAnswerValue(answers, "birthday")?.trim()
        val sex = findAnswerValue(answers, "sex")?.trim()
        val city = findAnswerValue(answers, "city")?.trim()
        val globalId =
            if (withGlobalId) {
                // A missing or blank answer is sent as "ID". Passing withGlobalId = false sends
                // null instead.
                findAnswerValue(answers, "Global ID").let { if (it.isNullOrBlank()) "ID" else it }
            } else {
                null
            }
        val formDetail =
            CustomerFormRequest(
                name,
                email,
                phone,
                birthday,
                sex,
                city,
                extraData,
                globalId,
            )
        return formDetail
    }

    fun loadCardDetail() {
        // Runs on IO, so both LiveData fields are updated with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            cardDetailState.postValue(Resource.Loading)
            val result =
                ApiCallHelper.safeApiCall {
                    cardRepository.getCardDetail(no = cardNumber)
                }
            if (result is Resource.ResourceSuccess) {
                // Only a success updates cardDetail. A failure reaches observers only through
                // cardDetailState.
                cardDetail.postValue(result.data)
            }
            cardDetailState.postValue(result)
        }
    }

    fun processCard(
        answers: Map<Form, Answer>,
        callback: (ProcessResult) -> Unit,
    ) {
        // If no card detail has loaded yet, nothing runs and the callback is never called.
        cardDetail.value?.let { cardDetail ->
            val hasGlobalIdType = !cardDetail.info.globalIdType.isNullOrBlank()
            // Processing is delivered on the caller's thread before any network work starts. All
            // later callbacks are switched to Main.
            callback.invoke(ProcessResult.Processing)
            viewModelScope.launch(Dispatchers.IO) {
                // Activation runs only when the card has no global ID type. It sends the trimmed
                // "Global ID" answer only when the card requires one, and "" otherwise.
                if (!hasGlobalIdType) {
                    val result =
                        ApiCallHelper.safeApiCall {
                            registrationService.activateCard(
                                cardDetail.info.cardId,
                                cardDetail.info.cardToken.orEmpty(),
                                if (cardDetail.info.isGlobalIdRequired) findAnswerValue(answers, "Global ID")?.trim().orEmpty() else "",
                            )
                        }
                    // Every step below follows the same pattern: an ErrorState reports Failure and
                    // ends the coroutine, so later steps never run.
                    if (result is Resource.ErrorState) {
                        launch(Dispatchers.Main) {
                            callback.invoke(ProcessResult.Failure(result))
                        }
                        return@launch
                    }
                }
                val formDetail = generateFormRequest(answers)
                // The card is created only when it has no active card. formDetail is built
                // beforehand, with the global ID included.
                if (cardDetail.activeCard == null) {
                    val result =
                        ApiCallHelper.safeApiCall {
                            val globalId = findAnswerValue(answers, "Global ID")
                            registrationService.createCard(cardDetail, formDetail, globalId)
                        }
                    if (result is Resource.ErrorState) {
                        launch(Dispatchers.Main) {
                            callback.invoke(ProcessResult.Failure(result))
                        }
                        return@launch
                    }
                }
                // commit = true makes the edit synchronous, so the flag is stored before the card
                // detail is fetched again.
                application.preferences.edit(true) {
                    putBoolean(PreferenceKeys.FORCE_REFRESH.toString(), true)
                }
                val historyAmbassador =
                    ApiCallHelper.safeApiCall {
                        cardRepository.getCardDetail(no = cardNumber)
                    }

                // If this fetch fails, no form is sent and the flow ends with Failure.
                if (historyAmbassador is Resource.ErrorState) {
                    launch(Dispatchers.Main) {
                        callback.invoke(ProcessResult.Failure(historyAmbassador))
                    }
                    return@launch
                }
                // Checks the freshly fetched customer: if it already has a name, the existing form
                // is updated, and the update is sent without a global ID. Otherwise, the full
                // formDetail is uploaded.
                if (historyAmbassador is Resource.ResourceSuccess) {
                    val customer = historyAmbassador.data.loyalty.customer
                    if (customer != null && !customer.name.isNullOrEmpty()) {
                        val result =
                            ApiCallHelper.safeApiCall {
                                registrationService.updateCustomerForm(
                                    cardDetail.info.cardId,
                                    generateFormRequest(answers, false),
                                )
                            }
                        if (result is Resource.ErrorState) {
                            launch(Dispatchers.Main) {
                                callback.invoke(ProcessResult.Failure(result))
                            }
                            return@launch
                        }
                    } else {
                        val result =
                            ApiCallHelper.safeApiCall {
                                registrationService.uploadCustomerForm(
                                    cardDetail.info.cardId,
                                    formDetail,
                                )
                            }
                        if (result is Resource.ErrorState) {
                            launch(Dispatchers.Main) {
                                callback.invoke(ProcessResult.Failure(result))
                            }
                            return@launch
                        }
                    }
                }
                // A failed profile fetch is ignored. The local user is left as it was and the flow
                // still reports Completed.
                val currentUser = ApiCallHelper.safeApiCall { cardRepository.getUserProfile() }
                if (currentUser is Resource.ResourceSuccess) {
                    database.userDao().updateData(currentUser.data.toUser())
                }
                launch(Dispatchers.Main) {
                    callback.invoke(ProcessResult.Completed)
                }
            }
        }
    }

    /**
     * The only place the answers property is written. Note that processCard uses its own answers
     * parameter, not this property.
     */
    fun updateAnswers(answers: Map<Form, Answer>) {
        this.answers = answers
    }

    /**
     * Values passed to the processCard callback: Processing once at the start, then exactly one of
     * Completed or Failure.
     */
    sealed class ProcessResult {
        object Processing : ProcessResult()

        object Completed : ProcessResult()

        /**
         * Carries the ErrorState of whichever step failed first.
         */
        class Failure(
            val error: Resource.ErrorState,
        ) : ProcessResult()
    }
}
