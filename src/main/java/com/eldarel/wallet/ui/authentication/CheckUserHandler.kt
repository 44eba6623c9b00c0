/*
 * Maps a wallet check result to one CheckUserOutcome for the callback. On success, checkStatus
 * (chosen by email versus other login) yields email-required, blocked, or login info that is
 * posted to the view model's LiveData and then returned. HTTP 401 with UserLocked and HTTP 429 get
 * their own outcomes, other errors become Error, and any remaining Resource type produces no
 * callback.
 */
package com.eldarel.wallet.ui.authentication

import app.wallet.api.Resource
import com.eldarel.common.model.network.response.WalletCheckResponse
import com.eldarel.wallet.ui.authentication.AuthViewModel.CheckUserOutcome
import com.eldarel.wallet.ui.authentication.AuthViewModel.LoginInfo
import com.eldarel.wallet.ui.authentication.AuthViewModel.LoginMode
import kotlin.jvm.internal.Ref

internal class CheckUserHandler(
    private val result: Resource<WalletCheckResponse>,
    private val onResult: (CheckUserOutcome) -> Unit,
    private val isLoginByEmail: Boolean,
    private val loginMode: LoginMode,
    private val valueRef: Ref.ObjectRef<String>,
    private val model: AuthViewModel,
) {
    fun handle() {
        when (result) {
            is Resource.ResourceSuccess -> {
                val response = result.data
                val status =
                    response.checkStatus(isLoginByEmail)
                when (status) {
                    is WalletCheckResponse.CheckStatus.EmailMissing ->
                        onResult(CheckUserOutcome.EmailRequired(response.email.orEmpty()))

                    is WalletCheckResponse.CheckStatus.Blocked ->
                        onResult(CheckUserOutcome.Blocked(status.reason))

                    else -> {
                        // The shared reference is read when handling runs, so its current element
                        // is used, not its value when the handler was built.
                        val loginInfo = LoginInfo.create(
                            mode = loginMode,
                            token = response.token,
                            name = response.name,
                            loginData = valueRef.element
                        )
                        // postValue delivers asynchronously on the main thread, so LiveData
                        // observers may see this after onResult has already run.
                        model.loginInfoLiveData.postValue(loginInfo)
                        onResult(CheckUserOutcome.LoggedIn(loginInfo))
                    }
                }
            }

            is Resource.ErrorState.HttpError -> {
                when {
                    // A 401 counts as locked only when the error body code is UserLocked; any
                    // other 401 falls to the generic Error.
                    result.code == 401 && result.errorBody.code == "UserLocked" -> {
                        onResult(CheckUserOutcome.UserLocked)
                    }

                    result.code == 429 -> {
                        onResult(CheckUserOutcome.RateLimited)
                    }

                    else -> onResult(CheckUserOutcome.Error(result))
                }
            }

            is Resource.ErrorState -> {
                onResult(CheckUserOutcome.Error(result))
            }

            else -> Unit
        }
    }
}
