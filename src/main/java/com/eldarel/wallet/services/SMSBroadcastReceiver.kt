/*
 * Turns an SMS Retriever broadcast into an OtpEvent on RxBus. onReceive checks the action, the
 * extras, a successful status and the message text in turn, and stops quietly at the first that
 * fails; only then does it take the first six-digit run in the message as the code.
 */
package com.eldarel.wallet.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import common.RxBus

/**
 * Receives the verification SMS that the SMS Retriever hands over and posts its six-digit code.
 */
class SMSBroadcastReceiver : BroadcastReceiver() {

    class OtpEvent(val otp: String)

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        /**
         * The \b boundaries stop six digits inside a longer number from matching. A message
         * without a six-digit run posts nothing.
         */
        Regex("\\b\\d{6}\\b").find(message)?.let { RxBus.post(OtpEvent(it.value)) }
    }
}
