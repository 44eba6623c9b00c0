package com.eldarel.wallet.ui.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import app.wallet.pager.MainViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.base.OnBackPressedHandler

/**
 * The signed-in host. Its graph starts at the wallet home, which gets this activity's extras (the
 * "deep_link" handed on from sign-in) as its arguments. Each start syncs the user's profile.
 */
class MainActivity : BaseActivity() {

    private val navHost by lazy {
        supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
    }
    private val navController by lazy { navHost.navController }
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            navController.setGraph(R.navigation.main_navigation, intent.extras)
            // A card handed over by another host (an added card) opens on its detail.
            if (intent.hasExtra("card_detail")) navController.navigate(R.id.action_global_navigation_card_detail, intent.extras)
            viewModel.getUserProfile()
        }
    }

    /**
     * The screen on top takes the back press first.
     */
    override fun onBackPressed() {
        val screen = navHost.childFragmentManager.primaryNavigationFragment
        if ((screen as? OnBackPressedHandler)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    /**
     * Back on the home screen leaves the app.
     */
    fun handleBackPress() {
        finish()
    }
}
