/*
 * Sends one getRedeemInfo request with the stored body when invoked, and returns the raw Retrofit
 * Response without checking its status or body.
 */
package app.checkout2

import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.response.RedeemInfoResponse
import retrofit2.Response
import viewmodel.PaymentViewModel

class RedeemInfoCall(
    private val viewModel: PaymentViewModel,
    private val request: RedeemInfoRequest
) {
    suspend operator fun invoke(): Response<RedeemInfoResponse> {
        return viewModel.api.getRedeemInfo(requestBody = request)
    }
}
