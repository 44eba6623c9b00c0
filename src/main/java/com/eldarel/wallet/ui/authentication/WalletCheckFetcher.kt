/*
 * Sends the stored WalletCheckRequest through the view model's otpRequest API call and returns the
 * raw Retrofit response for the caller to interpret.
 */
package com.eldarel.wallet.ui.authentication

import com.eldarel.common.model.network.request.WalletCheckRequest
import com.eldarel.common.model.network.response.WalletCheckResponse
import retrofit2.Response

internal class WalletCheckFetcher(
    private val model: AuthViewModel,
    private val request: WalletCheckRequest,
) {
    suspend fun fetch(): Response<WalletCheckResponse> =
        model.api.otpRequest(body = request)
}
