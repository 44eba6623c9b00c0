/*
 * Reports the login result as OtpError; the cast requires the result to be a Resource.ErrorState
 * and throws ClassCastException otherwise.
 */
package com.eldarel.wallet.ui.authentication

import app.wallet.api.Resource
import com.eldarel.common.model.network.response.LoginWalletResponse
import com.eldarel.wallet.ui.authentication.AuthViewModel.VerifyOtpResult

internal class VerifyOtpSuccessHandler(
    private val onResult: (VerifyOtpResult) -> Unit,
    private val result: Resource<LoginWalletResponse>,
) {
    fun handle() {
        onResult(VerifyOtpResult.OtpError(result as Resource.ErrorState))
    }
}
