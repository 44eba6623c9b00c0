/*
 * Hosts the notification inbox screen. It connects a NotificationAdapter to a RecyclerView, feeds
 * it the view model's paged list, and turns item taps into navigation. The view model is shared
 * with the host activity through Koin and is asked to load messages when the view is created and
 * on every swipe-to-refresh. networkState controls the progress bar and refreshState controls the
 * swipe spinner, and both also go to the generic state handler. A tapped notification is marked
 * read, and its cta is turned into a deep-link action and sent by type to the matching screen.
 * Membership taps go through an activity result that opens card detail on success.
 */
package com.eldarel.wallet.ui.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.wallet.api.Resource
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import app.common.ui.AnalyticsTracker
import app.common.ui.DeepLinkFactory
import app.common.ui.handleFragmentGenericState
import app.common.ui.showSnackbarRes
import app.binding.FragmentNotificationBinding
import app.deeplink.DeeplinkParser.DeeplinkAction
import app.deeplink.DeeplinkParser.DeeplinkAction.CardAction
import app.deeplink.DeeplinkParser.DeeplinkAction.EgiftAction
import app.deeplink.DeeplinkParser.DeeplinkAction.OrderAction
import app.deeplink.DeeplinkParser.DeeplinkAction.PerksAction
import app.deeplink.DeeplinkParser.DeeplinkAction.TransactionAction
import app.deeplink.DeeplinkParser.DeeplinkAction.UrlAction
import notification.NotificationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import viewbinding.viewBinding

class NotificationFragment : BaseFragment(R.layout.fragment_notification) {
    /**
     * sharedViewModel scopes the instance to the activity, so the paged data and states outlive
     * this fragment's view being recreated.
     */
    private val viewModel: NotificationViewModel by sharedViewModel()
    private val binding by viewBinding(FragmentNotificationBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, getString(R.string.title_notifications)) {
            findNavController().popBackStack()
        }

        val adapter = NotificationAdapter(itemClick = { item, type ->
            when (type) {
                NotificationAdapter.ItemClickType.SEE_DETAIL -> {
                    // A null item is ignored; SEE_DETAIL comes from the adapter together with the
                    // bound entity.
                    item?.let {
                        //1. mark it as read
                        if (!it.isRead) {
                            // Only unread items trigger a read call, so items already read cause
                            // no extra update.
                            viewModel.readNotification(it)
                        }
                        //2. navigate to deeplink / cta
                        it.cta?.let { ctaUrl ->
                            val ctaAction = DeepLinkFactory.createWebDeepLink(requireContext(), ctaUrl)
                            // The cta is resolved again here instead of reusing the adapter's
                            // result. If it resolves to null, handleNavigation falls to its else
                            // branch and shows the error snackbar. The title is passed for use by
                            // the web view.
                            handleNavigation(ctaAction, it.title)
                        }
                    }
                }

                NotificationAdapter.ItemClickType.TO_OPEN_MEMBERSHIP -> {
                    AnalyticsTracker.getInstance().logEvent(
                        "view_open_membership",
                        Bundle().apply {
                            putString("source", "Notification Inbox")
                        }
                    )
                    // The request code is how onActivityResult recognises the return from
                    // OpenMembershipActivity.
                    startActivityForResult(
                        Intent(activity, OpenMembershipActivity::class.java),
                        OPEN_MEMBERSHIP_REQUEST_CODE
                    )
                }
            }
        })

        binding.rvNotification.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(NotificationItemDecoration(activity))
            this.adapter = adapter
        }

        // Initial load. Pull-to-refresh below reuses the same call, and its spinner is driven by
        // refreshState.
        viewModel.messageEvents()

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.messageEvents()
        }

        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed and
        // are not stacked when a new view subscribes to the same shared view model.
        viewModel.pagedNotifications.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        // Any state that is not Loading, success or error, hides the progress bar before the
        // generic handler reacts to it.
        viewModel.networkState.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> {
                    binding.progressBar.show()
                }

                else -> {
                    binding.progressBar.hide()
                }
            }
            this.handleFragmentGenericState(it)
        }

        viewModel.refreshState.observe(viewLifecycleOwner) {
            // The spinner shows only while refreshState is Loading.
            binding.swipeRefresh.isRefreshing = it is Resource.Loading
            this.handleFragmentGenericState(it)
        }

        viewModel.dataLoaded = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful membership result navigates, using its extras (possibly null) as the
        // card-detail arguments. Other request codes or cancelled results reach only super.
        if (requestCode == OPEN_MEMBERSHIP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            navigate(
                R.id.action_global_navigation_card_detail,
                data?.extras
            )
        }
    }

    private fun handleNavigation(action: DeeplinkAction?, title: String?) {
        // Each deep-link kind maps to one destination; a null action or any kind not listed shows
        // a generic error snackbar instead.
        when (action) {
            is CardAction -> {
                navigateToCardDetail(action.cardNumber, action.cardId)
            }

            is OrderAction -> {
                // activity?.let skips the launch if the fragment is detached when the tap is
                // handled. Both detail launches add the is_deep_link and source extras.
                activity?.let {
                    startActivity(
                        TrxDetailActivity.createIntent(it, action.orderNumber).apply {
                            putExtra("is_deep_link", true)
                            putExtra("source", "Inbox")
                        }
                    )
                }
            }

            is TransactionAction -> {
                activity?.let {
                    startActivity(
                        TrxDetailActivity.createIntentById(it, action.transactionId, true).apply {
                            putExtra("is_deep_link", true)
                            putExtra("source", "Inbox")
                        }
                    )
                }
            }

            is PerksAction -> {
                // PerksAction's amount and limit fill navigateToPerkDetail's perkId and cardId
                // parameters.
                navigateToPerkDetail(action.amount, action.limit)
            }

            is EgiftAction -> {
                // The egift number becomes orderNumber and mId becomes orderId in the voucher
                // bundle.
                navigateToVoucher(action.number, action.mId)
            }

            is UrlAction -> {
                val url = action.url
                // requireActivity throws if the fragment is detached, unlike the activity?.let
                // guards above.
                startActivity(
                    WebViewActivity.createIntent(requireActivity(), url, title)
                )
            }

            else -> {
                showSnackbarRes(R.string.something_went_wrong)
            }
        }
    }

    private fun navigateToPerkDetail(perkId: Int?, cardId: Int?) {
        navigate(
            R.id.action_notificationFragment_to_perkDetailActivity,
            bundleOf(
                "perkId" to perkId,
                "cardId" to cardId,
                "is_deep_link" to true,
                "source" to "Inbox"
            )
        )
    }

    private fun navigateToVoucher(giftNumber: String?, notificationId: String?) {
        navigate(
            R.id.action_notificationFragment_to_voucherActivity,
            VoucherActivity.createBundle(
                orderId = notificationId,
                orderNumber = giftNumber,
                created = true,
                eventCategory = "Inbox"
            )
        )
    }

    private fun navigateToCardDetail(cardType: String?, cardId: Long?) {
        val dataCardDetail = Bundle().apply {
            putString("card_detail", cardType)
            // A missing card id is stored as 0 because putLong takes a non-null Long; for example,
            // cardId null gives wallet_id 0.
            putLong("wallet_id", cardId ?: 0)
            putBoolean("is_deep_link", true)
            putString("source", "Inbox")
        }
        navigate(
            R.id.action_notificationFragment_to_navigation_card_detail,
            dataCardDetail
        )
    }

    override fun onStart() {
        super.onStart()
        // Logged in onStart, so the screen view is recorded every time the inbox becomes visible
        // again, not only when it is first created.
        AnalyticsTracker.getInstance().logScreen(screenName = "Notification Inbox")
    }

    override fun onDestroy() {
        // Runs before super and marks every notification read when the fragment itself is
        // destroyed, which is later than when only its view is destroyed.
        viewModel.readAllNotification()
        super.onDestroy()
    }

    companion object {
        private const val OPEN_MEMBERSHIP_REQUEST_CODE = 1001
    }
}
