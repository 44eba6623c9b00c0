package com.eldarel.wallet.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.membership.detail.OpenMembershipDetailFragment

/**
 * Host of the open-membership screens (search, scan a membership QR, membership detail). Opened
 * for a result, it returns RESULT_OK with the added card's extras; opened without one, it hands
 * the card to the wallet's own card detail.
 */
class OpenMembershipActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_membership)
        if (savedInstanceState == null) {
            val navController = (supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment).navController
            navController.navigatorProvider.addNavigator(CardDetailNavigator())
            val graph = navController.navInflater.inflate(R.navigation.open_membership_navigation)
            when {
                intent.getBooleanExtra(SCAN_QR, false) -> Unit
                intent.hasExtra(MEMBERSHIP_ID) -> graph.setStartDestination(R.id.detailOpenMembershipFragment)
                else -> graph.setStartDestination(R.id.openMembershipHomeFragment)
            }
            navController.setGraph(graph, intent.extras)
        }
    }

    /** The graph's card detail ("result" destination): the wallet shows the card, this host closes. */
    @Navigator.Name("result")
    private inner class CardDetailNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)

        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?): NavDestination? {
            val card = Intent().putExtras(args ?: Bundle())
            if (callingActivity == null) {
                startActivity(card.setClass(this@OpenMembershipActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            } else {
                setResult(RESULT_OK, card)
            }
            finish()
            return null
        }

        override fun popBackStack() = true
    }

    companion object {
        const val SCAN_QR = "scan_qr"
        private const val MEMBERSHIP_ID = "arg-id"
        const val PROGRAM_IDS = "program_ids"

        /** Opens straight on the QR scanner. */
        fun scanQrArguments(): Bundle = bundleOf(SCAN_QR to true)

        /** Opens on the list of these programs' memberships. */
        fun argsForPrograms(programIds: List<Int>): Bundle = bundleOf(PROGRAM_IDS to programIds.toIntArray())

        /** Opens on one membership's detail (the detail reads its id from the same extras). */
        fun argsForMembership(membershipId: Int): Bundle = OpenMembershipDetailFragment.ArgsWithId(membershipId)
    }
}
