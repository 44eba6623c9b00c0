/*
 * Sends a friend's phone number as the answer to the referral's survey question, through the perks
 * endpoint. Each call to sendPhoneNumber returns a fresh LiveData, which runs when observed. It
 * emits Empty for a blank number; otherwise Loading, then Success with the returned perk or Error
 * with a message. The country code defaults to Indonesia and may be changed before sending.
 */
package referral.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.entity.CountryCode
import org.koin.core.component.inject

/**
 * Invites a friend by SMS: the number, with the picked country's dial code, answers the referral's
 * question for its perk and card, and the server texts the friend the referral.
 */
class ReferralPhoneViewModel(private val referral: Referral) : BaseViewModel() {

    private val api: MerchantWalletApi by inject()

    /**
     * The default is Indonesia, so a number entered as-is gets dial code 62.
     */
    val countryCode = MutableLiveData<CountryCode?>(CountryCode("ID", "Indonesia", "62"))

    /** Nothing is sent without a number. */
    fun sendPhoneNumber(number: String): LiveData<Result>? = liveData {
        // A blank number stops here, so no request is made and Loading is never emitted.
        if (number.isBlank()) {
            emit(Result.Empty)
            return@liveData
        }
        // Only the first survey question is answered.
        val question = referral.surveyQuestion?.firstOrNull()
        emit(Result.Loading)
        // Leading zeros are dropped before the dial code is added, so "08123" with code 62 becomes
        // "+628123". With no country picked, the number gets only the "+".
        val phone = "+" + countryCode.value?.dialCode.orEmpty() + number.trimStart('0')
        // Without a question, the survey and question ids go as 0 and the text as null.
        val answer = OrderPerkRequest.SurveyAnswers(question?.surveyId ?: 0, question?.id ?: 0, listOf(phone), question?.text)
        // A card program id of 0 is sent as null. An HTTP error takes its message from the error
        // response, and a thrown error takes the throwable's message. Any other state falls back
        // to the generic error text.
        when (val result = safeApiCall { api.postPerks(body = OrderPerkRequest(question?.surveyId, referral.cardProgramId.takeIf { it != 0 }, listOf(answer))) }) {
            is Resource.ResourceSuccess -> emit(Result.Success(result.data))
            is Resource.ErrorState.HttpError -> emit(Result.Error(null, result.errorResponse.message.orEmpty()))
            is Resource.ErrorState.ThrowableError -> emit(Result.Error(result.throwable, result.throwable.message.orEmpty()))
            else -> emit(Result.Error(null, application.getString(R.string.something_went_wrong)))
        }
    }

    sealed class Result {
        object Loading : Result()
        data class Success(val perk: PerkResponse) : Result()
        data class Error(val error: Throwable?, val message: String) : Result()
        object Idle : Result()
        object Empty : Result()
    }
}
