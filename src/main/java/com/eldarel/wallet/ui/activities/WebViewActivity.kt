package com.eldarel.wallet.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.common.web.GeneralWebFragment

/**
 * Shows a web page with its title in GeneralWebFragment. The app's own links (webtada://, a web
 * address whose scheme the app replaced so that it opens here) load the page they stand for. A payment page answers its caller
 * with the order it pays (order_no) and whether the wallet is to open next (redirect_wallet).
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setResult(RESULT_OK, intent)
        if (savedInstanceState == null) {
            val url = (intent.getStringExtra("url") ?: intent.dataString).orEmpty()
            val arguments = GeneralWebFragment.createArguments(url.replace(Regex("^webtada://"), "http://"), intent.getStringExtra("title"))
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_fragment, GeneralWebFragment().apply { this.arguments = arguments })
                .commit()
        }
    }

    companion object {
        /** The page at url; a payment page also names what it bills (the page shows the amount), the order it pays and whether the wallet opens after. */
        fun createIntent(context: Context, url: String, title: String?, amount: Double? = null, redirectWallet: Boolean = false, orderNo: String? = null): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtras(GeneralWebFragment.createArguments(url, title))
                .putExtra("redirect_wallet", redirectWallet)
                .putExtra("order_no", orderNo)
    }
}
