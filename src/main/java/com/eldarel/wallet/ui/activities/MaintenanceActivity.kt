package com.eldarel.wallet.ui.activities

import android.os.Bundle
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity

/**
 * Shown instead of the app while the backend is under maintenance.
 */
class MaintenanceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
    }
}
