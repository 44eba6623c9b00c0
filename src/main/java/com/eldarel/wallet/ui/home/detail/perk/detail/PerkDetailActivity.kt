/*
 * Hosts the perk screens and drives them from a PerkDetailViewModel built from the intent extras.
 * While the resource is loading, a shimmer placeholder replaces the fragment container. The first
 * successful load picks the navigation start destination from the perk (referral, confirmation or
 * main detail) and sets the graph once. Analytics for the view, including deep-link opens, are
 * then logged once per instance. An error shows a toast and closes the activity. Back from the
 * status screen returns RESULT_OK when the perk's status is ELSE.
 */
package com.eldarel.wallet.ui.home.detail.perk.detail

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.ui.home.detail.referral.ReferralDetailFragment
import io.supercharge.shimmerlayout.ShimmerLayout
import mapper.CashierMapper
import app.wallet.api.Resource
import app.common.ui.AnalyticsTracker
import app.common.ui.trackNotificationOpened
import app.common.ui.handleGenericState
import app.common.ui.hide
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.showToast
import app.common.ui.showToastRes
import viewmodel.PerkDetailViewModel

class PerkDetailActivity : BaseActivity() {
    /**
     * Guards the analytics block against repeated success emissions; as a plain field it starts
     * false again in a recreated activity.
     */
    private var viewTracked = false

    private val viewModel: PerkDetailViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // The activity must be started with extras; if the extras bundle is null, this
                // throws when the view model is first created.
                return PerkDetailViewModel(intent.extras!!) as T
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perk_detail)

        val shimmerContainer = findViewById<ViewGroup>(R.id.frameContainer)
        val shimmerLayout = findViewById<ShimmerLayout>(R.id.shimmer_view)

        viewModel.resource.observe(this) {
            if (it == null) return@observe
            when (it) {
                is Resource.Loading -> {
                    shimmerContainer.makeInvisible()
                    shimmerLayout.show()
                    shimmerLayout.startShimmerAnimation()
                }
                else -> {
                    shimmerContainer.show()
                    shimmerLayout.hide()
                    shimmerLayout.stopShimmerAnimation()
                }
            }
            if (it is Resource.ResourceSuccess) {
                val perk = it.data
                val source = intent?.extras?.getString("source", "")
                val isCardBanner = source == "Card Banner"
                // A referral perk without referral data closes the screen with a not-found message.
                if ((perk.isCardReferral || perk.isAccountReferral) && perk.referral == null) {
                    onBackPressed()
                    showToastRes(R.string.message_perk_not_found)
                    return@observe
                }
                val navController = Navigation.findNavController(this, R.id.container_fragment)
                // The current destination is null only before a graph is set, so later success
                // emissions leave the back stack as it is.
                if (navController.currentDestination == null) {
                    var bundle: Bundle? = null
                    val navGraph = navController.navInflater.inflate(R.navigation.perk_navigation)
                    if (perk.isCardReferral || perk.isAccountReferral) {
                        try {
                            val referral = CashierMapper.toReferral(perk)
                            navGraph.setStartDestination(R.id.navigation_referral)
                            // The perk is passed as the account-referral or the card-referral
                            // argument; takeIf makes the other one null.
                            bundle = ReferralDetailFragment.createArgs(referral, perk.takeIf { perk.isAccountReferral }, perk.takeIf { perk.isCardReferral })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showToastRes(R.string.something_went_wrong)
                            finish()
                            return@observe
                        }
                    } else if (perk.reason != null && !perk.isConfirmed) {
                        navGraph.setStartDestination(R.id.confirmationFragment)
                        bundle = intent.extras
                    } else {
                        navGraph.setStartDestination(R.id.perkDetailMainFragment)
                        bundle = intent.extras
                    }
                    navController.setGraph(navGraph, bundle)
                }

                // The perk view is tracked only once per activity instance.
                if (!viewTracked) {
                    viewTracked = true
                    val params = AnalyticsTracker.TrackingEvent.perkParams(perk)
                    val tracker = AnalyticsTracker.getInstance()
                    tracker.logEvent("view_perk", params)
                    tracker.logScreen(screenName = "Perks", params = params)
                    if (intent?.extras?.getBoolean("is_deep_link") == true) {
                        val source = intent?.extras?.getString("source", "Push Notification") ?: "Push Notification"
                        // A missing source counts as a push notification, so it logs
                        // open_deep_link, while any other source, for example "Inbox", logs
                        // select_notification.
                        val event = if (source == "Push Notification") "open_deep_link" else "select_notification"
                        // params is changed only after the view events are logged, so "type" goes
                        // only with the deep-link events.
                        params.putString("type", "perks")
                        tracker.logEvent(event, params)
                        trackNotificationOpened(this, params)
                        // A recreated activity gets the same intent, so removing the flag stops it
                        // from logging the deep-link open a second time.
                        intent?.removeExtra("is_deep_link")
                    }
                }
            } else {
                handleGenericState(it) { error ->
                    val msg = when {
                        // This one server message is swapped for a localized string, other
                        // messages are shown as sent, and a null error or message falls back to
                        // the generic text.
                        error?.message == "Perk is not active" -> getString(R.string.error_message_inbox_perk_not_active)
                        else -> error?.message
                    } ?: getString(R.string.something_went_wrong)
                    showToast(msg)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        val navHost = supportFragmentManager.findFragmentById(R.id.container_fragment) ?: run {
            super.onBackPressed()
            return
        }
        val currentDestination = NavHostFragment.findNavController(navHost).currentDestination?.id
        // Only the status screen gets special handling; any other destination, or none, uses the
        // default back behaviour.
        if (currentDestination == null || currentDestination != R.id.perksDetailStatusFragment) {
            super.onBackPressed()
        } else {
            val result = viewModel.resource.value as? Resource.ResourceSuccess
            val perk = result?.data
            // This matches the confirmation screen's button, so leaving a perk with the ELSE
            // status reports RESULT_OK to the caller.
            if (perk?.status == PerkResponse.Status.ELSE) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    companion object
}
