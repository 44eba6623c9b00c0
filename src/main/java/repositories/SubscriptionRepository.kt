/*
 * Wraps the subscription calls of the wallet API. Each call returns a new ResultLiveData that
 * makes its request when observed, except fetchUser, which is a suspend call that returns the
 * profile directly.
 */
package repositories

import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.CheckKeyRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.RequestSubscriptionChangePayment
import com.eldarel.common.model.network.request.SubscriptionCancelRequest
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.common.model.remote_config.PaymentSubscription
import livedata.ResultLiveData

/** A card subscription's calls: cancel it, change its card, the fees and gateway key of a payment, the user. */
class SubscriptionRepository(private val api: MerchantWalletApi) {

    /**
     * Each call makes a new request; the repository holds no state between calls.
     */
    fun cancelSubscription(request: SubscriptionCancelRequest) =
        ResultLiveData { api.sendCancelSubscription(requestBody = request) }

    fun changePayment(request: RequestSubscriptionChangePayment) =
        ResultLiveData { api.subscriptionChangePayment(requestBody = request) }

    fun fetchFees(payment: PaymentSubscription.Payment, programId: String) =
        ResultLiveData { api.getOrderFee(body = FeesRequest(programId, payment.id)) }

    fun checkPaymentKey(programId: String) =
        ResultLiveData { api.paymentCheckKey(requestBody = CheckKeyRequest(null, programId)) }

    suspend fun fetchUser(): UserProfileResponse? =
        (ApiCallHelper.safeApiCall { api.getUserProfile() } as? Resource.ResourceSuccess)?.data
}
