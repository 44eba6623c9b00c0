/*
 * Reports VerifyOtpResult.Unknown to the callback and carries no details about the failure.
 */
package com.eldarel.wallet.ui.authentication

import com.eldarel.wallet.ui.authentication.AuthViewModel.VerifyOtpResult

internal class VerifyOtpFailureHandler(
    private val onResult: (VerifyOtpResult) -> Unit,
) {
    fun handle() {
        onResult(VerifyOtpResult.Unknown)
    }
}
