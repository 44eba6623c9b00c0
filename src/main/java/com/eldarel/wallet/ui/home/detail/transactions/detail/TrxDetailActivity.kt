package com.eldarel.wallet.ui.home.detail.transactions.detail

import android.content.Context
import android.content.Intent
import com.eldarel.wallet.base.BaseActivity

/**
 * Host of the transaction detail screen, opened by order number or by transaction id; the detail
 * screen it hosts is not in the build yet.
 */
class TrxDetailActivity : BaseActivity() {

    companion object {
        const val ORDER_NUMBER = "order_number"
        const val TRANSACTION_ID = "transaction_id"
        const val AUTO_CLOSE = "auto_close"

        fun createIntent(context: Context, orderNumber: String): Intent =
            Intent(context, TrxDetailActivity::class.java).putExtra(ORDER_NUMBER, orderNumber)

        fun createIntentById(context: Context, id: Long, autoClose: Boolean): Intent =
            Intent(context, TrxDetailActivity::class.java).putExtra(TRANSACTION_ID, id).putExtra(AUTO_CLOSE, autoClose)
    }
}
