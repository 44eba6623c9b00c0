/*
 * Fetches the buy-back banks from the server and shows them in a plain ListView. Tapping one
 * returns it to the caller as the activity result, then closes the screen.
 */
package com.eldarel.catalog.ui.category.buyback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import app.common.ui.handleErrorState
import app.wallet.api.ApiCallHelper.safeApiCall
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.wallet.base.BaseActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** The banks a buy-back pays out to; the one tapped goes back as "selectedBank". */
class BuybackBankActivity : BaseActivity() {

    private val api: MerchantWalletApi by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        lifecycleScope.launch {
            // The call runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // before the server answers. An error goes to the shared error handling and leaves the
            // list empty.
            when (val result = safeApiCall { api.getBuybackBanks() }) {
                is Resource.ResourceSuccess -> {
                    list.adapter = ArrayAdapter(this@BuybackBankActivity, android.R.layout.simple_list_item_1, result.data)
                    // The clicked position indexes result.data, the same list the adapter shows,
                    // so the returned bank is the tapped row's.
                    list.setOnItemClickListener { _, _, position, _ ->
                        setResult(Activity.RESULT_OK, Intent().putExtra("selectedBank", result.data[position]))
                        finish()
                    }
                }
                is Resource.ErrorState -> handleErrorState(result)
                // Nothing is shown while loading; the list stays empty until the call ends.
                Resource.Loading -> Unit
            }
        }
    }
}
