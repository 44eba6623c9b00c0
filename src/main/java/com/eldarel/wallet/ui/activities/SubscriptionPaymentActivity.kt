/*
 * Runs the payment step of a subscription. Either intent builder packs a SubscriptionPaymentArg
 * into the extras, and newIntent also adds a page URL and a payment id. onCreate posts that data
 * as a pending subscription, then loads either the handed-in URL or the backend's paymentUrl into
 * a GeneralWebFragment. Any failure shows a toast and closes the activity. The request runs in
 * lifecycleScope, so it stops if the activity is destroyed first.
 */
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
 * Pays for a subscription: registers it as pending with the backend, then shows its payment page:
 * a new membership's, which its form opened (newIntent), or the one the backend hands back. The
 * payment gateway ends the page; the activity only hosts it.
 */
class SubscriptionPaymentActivity : BaseActivity() {

    private val api: MerchantWalletApi by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // If the activity is recreated with the web fragment already restored, the request is not
        // sent again. If the fragment was never added, for example because the activity went away
        // before the answer came, the request is sent once more.
        if (savedInstanceState != null && supportFragmentManager.findFragmentById(R.id.container_fragment) != null) return
        // Both createIntent and newIntent put this extra, so the !! only throws for an intent
        // built some other way.
        val arg = intent.getParcelableExtra<SubscriptionPaymentArg>(ARG_PAYMENT)!!
        lifecycleScope.launch {
            val result = ApiCallHelper.safeApiCall {
                api.sendPendingSubscription(
                    requestBody = RequestSubscriptionPending(
                        arg.programId, arg.cardNo, arg.transactionType, arg.subscription.subscriptionId, arg.customer.email,
                        intent.getStringExtra(ARG_PAYMENT_ID)
                    )
                )
            }
            // A handed-in URL wins, but only after the backend accepts the pending subscription.
            // If the call fails, or succeeds without a paymentUrl, url stays null even when
            // ARG_URL is set.
            val url = (result as? Resource.ResourceSuccess)?.data?.paymentUrl?.let { intent.getStringExtra(ARG_URL) ?: it }
            if (url != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, GeneralWebFragment().apply {
                        // The program name becomes the page's title.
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
        private const val ARG_URL = "arg_payment_url"
        private const val ARG_PAYMENT_ID = "arg_payment_id"

        /** A new membership whose form opened its payment: [url] is the payment's page, [paymentId] the payment it registers. */
        fun newIntent(
            context: Context,
            subscription: SubscriptionProgram,
            url: String,
            paymentId: String?,
            transactionType: String,
            source: String,
            customer: CustomerFormRequest,
            cardNo: String?,
            @Suppress("UNUSED_PARAMETER") orderId: String?,
            merchantName: String?
        ): Intent = createIntent(
            context, subscription, subscription.id?.toString().orEmpty(), subscription.name, transactionType, source, customer, cardNo, null, merchantName
        ).putExtra(ARG_URL, url).putExtra(ARG_PAYMENT_ID, paymentId)

        /**
         * programId and programName are passed apart from subscription, so they can differ from
         * its own id and name. newIntent passes subscription.id as text, or empty text, together
         * with subscription.name.
         */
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
