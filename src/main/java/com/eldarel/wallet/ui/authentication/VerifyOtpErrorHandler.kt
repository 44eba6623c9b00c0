/*
 * Reports an OtpUser result with the new-user flag and the user, whatever triggered the handler.
 */
package com.eldarel.wallet.ui.authentication

import entity.User
import com.eldarel.wallet.ui.authentication.AuthViewModel.VerifyOtpResult

internal class VerifyOtpErrorHandler(
    private val onResult: (VerifyOtpResult) -> Unit,
    private val isNewUser: Boolean,
    private val user: User,
) {
    fun handle() {
        onResult(VerifyOtpResult.OtpUser(isNew = isNewUser, user = user))
    }
}
