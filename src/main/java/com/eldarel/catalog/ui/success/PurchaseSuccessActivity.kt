package com.eldarel.catalog.ui.success

import android.os.Bundle
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment

/** An e-voucher bought on its own: its receipt, on its own screen. */
class PurchaseSuccessActivity : BaseActivity() {

    companion object {
        /** The order's receipt, with what it took of the balance and the merchant it was ordered from. */
        fun createBundle(response: CreateOrderResponse, itemsOrdered: Double, merchantName: String? = null, merchantLogo: String? = null) =
            PaymentSuccessFragment.buildArgs(response, false).apply {
                putDouble("balance", itemsOrdered)
                putString("merchant_name", merchantName)
                putString("merchant_logo", merchantLogo)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_fragment, PaymentSuccessFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
