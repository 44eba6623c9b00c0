package com.eldarel.wallet.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.common.ui.showToastRes
import app.subscription.SubscriptionPaymentArg
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.app.SubscriptionProgram
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.common.web.GeneralWebFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Pays for a subscription: registers it as pending with the backend, then shows the payment page
 * the backend hands back. The payment gateway ends the page; the activity only hosts it.
 */
class SubscriptionPaymentActivity : BaseActivity() {

    private val api: MerchantWalletApi by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        if (savedInstanceState != null) return
        val arg = intent.getParcelableExtra<SubscriptionPaymentArg>(ARG_PAYMENT)!!
        lifecycleScope.launch {
            val result = ApiCallHelper.safeApiCall {
                api.sendPendingSubscription(
                    requestBody = RequestSubscriptionPending(
                        arg.programId, arg.cardNo, arg.transactionType, arg.subscription.subscriptionId, arg.customer.email
                    )
                )
            }
            val url = (result as? Resource.ResourceSuccess)?.data?.paymentUrl
            if (url != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, GeneralWebFragment().apply {
                        arguments = GeneralWebFragment.createArguments(url, arg.programName)
                    })
                    .commit()
            } else {
                showToastRes(R.string.something_went_wrong)
                finish()
            }
        }
    }

    companion object {
        private const val ARG_PAYMENT = "arg_subscription_payment"

        fun createIntent(
            context: Context,
            subscription: SubscriptionProgram,
            programId: String,
            programName: String?,
            transactionType: String,
            source: String,
            customer: CustomerFormRequest,
            cardNo: String?,
            merchantId: String?,
            merchantName: String?
        ): Intent = Intent(context, SubscriptionPaymentActivity::class.java).putExtra(
            ARG_PAYMENT,
            SubscriptionPaymentArg(subscription, programName, source, programId, transactionType, customer, cardNo, merchantId, merchantName)
        )
    }
}
