package com.eldarel.wallet.ui.payment

import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.common.model.remote_config.PaymentSubscription

/** The steps of changing or renewing a subscription's payment. */
object PaymentState {
    enum class KeyStatus { LOADING, SUCCESS, FAILED }

    /** The payment gateway's key for the program, and the payment it is for. */
    data class KeyState(
        val status: KeyStatus,
        val key: String? = null,
        val payment: PaymentSubscription.Payment? = null
    )

    /** A renewal needs the user's e-mail first (REQUEST_EMAIL), or may go on (ALLOW). */
    enum class RenewType { REQUEST_EMAIL, ALLOW }

    data class RenewState(val type: RenewType, val user: UserProfileResponse? = null)
}
