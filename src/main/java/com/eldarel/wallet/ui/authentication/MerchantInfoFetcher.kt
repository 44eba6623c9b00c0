/*
 * Wraps the view model's merchant info API call as a suspending fetch that returns the raw
 * Retrofit response.
 */
package com.eldarel.wallet.ui.authentication

import com.eldarel.common.model.network.response.MerchantInfoResponse
import retrofit2.Response

internal class MerchantInfoFetcher(private val model: AuthViewModel) {
    suspend fun fetch(): Response<MerchantInfoResponse> = model.api.getMerchantInfo()
}
