package com.eldarel.wallet.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.common.web.GeneralWebFragment

/**
 * Shows a web page with its title in GeneralWebFragment.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_fragment, GeneralWebFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context, url: String, title: String?): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtras(GeneralWebFragment.createArguments(url, title))
    }
}
