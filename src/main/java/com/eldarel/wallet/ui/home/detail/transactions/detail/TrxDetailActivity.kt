/*
 * Hosts the transaction detail navigation graph and passes the launching intent's extras through
 * as the graph's start arguments. The two factories fill different keys: one the order number, the
 * other the id together with an auto-close flag.
 */
package com.eldarel.wallet.ui.home.detail.transactions.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity

/**
 * Host of the transaction detail screen (trx_detail_navigation), opened by order number or by
 * transaction id; the extras are the screen's arguments.
 */
class TrxDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The graph is set only on first creation. After recreation, the nav controller restores
        // its own back stack instead.
        if (savedInstanceState == null) {
            (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).navController
                .setGraph(R.navigation.trx_detail_navigation, intent.extras)
        }
    }

    companion object {
        const val ORDER_NUMBER = "order_number"
        const val TRANSACTION_ID = "transaction_id"
        const val AUTO_CLOSE = "auto_close"

        fun createIntent(context: Context, orderNumber: String): Intent =
            Intent(context, TrxDetailActivity::class.java).putExtra(ORDER_NUMBER, orderNumber)

        /**
         * Both extras are always put, so the graph receives auto_close even when it is false.
         */
        fun createIntentById(context: Context, id: Long, autoClose: Boolean): Intent =
            Intent(context, TrxDetailActivity::class.java).putExtra(TRANSACTION_ID, id).putExtra(AUTO_CLOSE, autoClose)
    }
}
