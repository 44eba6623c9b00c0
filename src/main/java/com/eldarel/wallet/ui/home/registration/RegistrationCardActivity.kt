/*
 * Hosts card registration for one card number: createIntent puts the number in an extra, and
 * onCreate reads it to build the registration view model. That view model is supplied before
 * super.onCreate runs.
 */
package com.eldarel.wallet.ui.home.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import app.common.ui.provideViewModel
import card.registration.CardRegistrationViewModel

class RegistrationCardActivity : BaseActivity() {
    companion object {
        private const val ARG_CARD_NO = "arg-card_no"

        /**
         * This is the only shown way the extra gets set; onCreate relies on it being present.
         */
        fun createIntent(context: Context, cardNo: String): Intent {
            val intent = Intent(context, RegistrationCardActivity::class.java)
            intent.putExtra(ARG_CARD_NO, cardNo)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Throws if the activity was started without the card number extra.
        val cardNo = intent.getStringExtra(ARG_CARD_NO)!!
        provideViewModel(CardRegistrationViewModel(cardNo))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_card)

        // Creates the AWS transfer utility's shared network-loss handler with this context.
        TransferNetworkLossHandler.getInstance(this)
    }
}
