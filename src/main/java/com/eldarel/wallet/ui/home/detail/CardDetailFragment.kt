/*
 * Shows one loyalty card's detail screen. onCreate binds the card number from the arguments into a
 * Koin scope and asks the view model to refresh, and onViewCreated wires the buttons and observes
 * the view model's LiveData fields. Each new CardDetailState makes bindCardDetail rebuild the
 * screen: the toolbar, the banner carousel or card image, and a stack of child section fragments
 * that are removed and then queued again into one container according to the card's conditions.
 * Promo, loading, registration, permission and notification streams each drive a smaller part of
 * the screen, and the options popup and banner clicks start navigation, dialogs and view model
 * actions. The view model's selectedIndex and visibleGarmeVio are shared with the reward
 * visibility check, and the showcase helper is created once a section transaction commits.
 */
package com.eldarel.wallet.ui.home.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.instabug.apm.APM
import com.instabug.apm.model.ExecutionTrace
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.OnBackPressedHandler
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.common.widget.CarouselBanner
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.activities.NotificationPreferenceActivity
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment
import com.eldarel.wallet.ui.home.detail.garmeVio.GarmeVioFragment
import com.eldarel.wallet.ui.home.registration.RegistrationCardActivity
import com.eldarel.wallet.utils.FragmentBindings
import showcase.ShowcaseText
import app.common.ui.isConnected
import app.card.ArchivedCardInfoFragment
import balance.BalanceListFragment
import app.ui.reward.CardButtonsFragment
import app.ui.launch.CardDetailViewModel
import app.ui.launch.CardDetailViewModel.CardDetailContent
import app.ui.launch.CardDetailViewModel.CardDetailState
import carddetail.CardDetailViewModelFactory
import app.ui.launch.ChatLauncher
import app.ui.launch.FeatureLoadingFragment
import app.binding.FragmentCardDetailBinding
import app.dialogs.ConfirmationDialogFragment
import app.distribution.DistributionFragment
import app.repository.FeatureFlags
import app.common.ui.AnalyticsTracker
import config.AppConfigStore
import app.common.ui.DeepLinkFactory
import app.deeplink.DeeplinkParser
import common.RxBus
import app.common.ui.hide
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.loadUrlInto
import app.common.ui.logDeepLinkOpened
import app.common.ui.setImageResourceTinted
import app.common.ui.show
import app.level.ui.LevelFragment
import app.push.NotificationBroadcast
import app.ui.pin.ChangePinMenuFragment
import promotion.PromotionListFragment
import referral.ReferralFragment
import location.CardRepository.RegistrationAction
import app.wallet.api.Resource
import reward.OnHoldRewardHandler
import app.status.StatusFragment
import subscription.CardSubscriptionFragment
import subscription.SubscriptionFragment
import app.teltafen.CardTeltaFenFragment
import viewbinding.viewBinding
import app.voucher2.VoucherListFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.util.Locale
import kotlin.reflect.KClass

/**
 * Implements EasyPermissions.RationaleCallbacks so the location rationale dialog can report back
 * to it, and OnBackPressedHandler so the showcase helper can take a back press first.
 */
class CardDetailFragment : BaseFragment(R.layout.fragment_card_detail),
    EasyPermissions.RationaleCallbacks, OnBackPressedHandler {

    /**
     * Built by CardDetailViewModelFactory with this fragment. onCreate already calls refresh on it
     * before any view exists, and onViewCreated attaches the observers later.
     */
    val viewModel by viewModels<CardDetailViewModel> {
        CardDetailViewModelFactory(this)
    }

    /**
     * Showcase helper. It stays null until showFoodOrderShowcase first runs after a section
     * transaction commits, and onBackPressed uses the default handler while it is null.
     */
    var permissionHelper: FragmentBindings? = null
        private set

    /**
     * Lazy, so the analytics bundle is built from whatever card detail exists at its first use and
     * is then reused. If the wallet state is still empty at that point, it is built with a null
     * card detail and never rebuilt.
     */
    private val argsBundle by lazy { AnalyticsTracker.TrackingEvent.cardParams(viewModel.wallet.value?.cardDetail) }

    /**
     * Filled once in onViewCreated with the scroll view's hit rect. After that it only serves as a
     * buffer, and getLocalVisibleRect overwrites it on each reward visibility check.
     */
    val visibleRect = Rect()

    /**
     * Started when a Loading state arrives and ended when any later non-loading state arrives.
     */
    private var executionTrace: ExecutionTrace? = null

    private val binding by viewBinding(FragmentCardDetailBinding::bind)

    /**
     * Looks up a child section by tag, using the class's qualified name when no tag is given.
     * Returns null when no fragment has that tag or the one found is not a BaseCardDetailFragment.
     * The cast to T is unchecked.
     */
    private fun <T : BaseCardDetailFragment<*>> findChildFragment(
        featureClass: KClass<T>,
        tag: String?
    ): T? {
        val f = childFragmentManager.findFragmentByTag(tag ?: featureClass.qualifiedName)
        return if (f is BaseCardDetailFragment<*>) {
            f as T
        } else null
    }

    /**
     * The subscription starts as soon as the fragment object is constructed, before onCreate, and
     * lasts until onDestroy. Errors from the bus go to the empty handler and are dropped.
     */
    private val disposable =
        RxBus.listen(NotificationBroadcast::class.java).subscribe(
            { onRewardUpdated(it) },
            { })

    /**
     * Every broadcast type except REWARD_MGL reloads the card. For example, MISSION_APPROVED
     * refreshes, and REWARD_MGL does nothing here.
     */
    private fun onRewardUpdated(data: NotificationBroadcast) {
        if (data.type != "REWARD_MGL") viewModel.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires a non-null card_detail string argument. The !! throws when it is missing.
        val cardNumber = requireArguments().getString("card_detail")!!
        val koin = getKoin()
        // a scope left from another card is closed before the current card number is bound
        val scope = koin.getScopeOrNull(CARD_DETAIL_SCOPE)
        // current is null when no scope exists yet or the scope has nothing under the card
        // qualifier. With no scope, the close below is skipped through the safe call.
        val current = scope?.getOrNull<String>(BaseCardDetailFragment.QUALIFIER_CARD) {
            parametersOf(cardNumber)
        }
        // Example: a scope left holding card A while this fragment shows card B is closed, so
        // getOrCreateScope below makes a fresh scope for B. For the same card, the scope and its
        // instances are kept.
        if (current != cardNumber) scope?.close()
        // The returned value is not used. The call resolves the card qualifier with this card
        // number before refresh starts the first load.
        koin.getOrCreateScope(CARD_DETAIL_SCOPE, TypeQualifier(CardDetailFragment::class))
            .get<String>(BaseCardDetailFragment.QUALIFIER_CARD) { parametersOf(cardNumber) }
        viewModel.refresh()
    }

    override fun onStart() {
        super.onStart()

        // Logs the Card Detail screen only when a state already exists, as when coming back to the
        // screen. On a first start, bindCardDetail logs instead, and setting deepLinkHandled keeps
        // it from logging again.
        if (viewModel.wallet.value?.cardDetail != null) {
            AnalyticsTracker.getInstance().logScreen("Card Detail", argsBundle)
            deepLinkHandled = true
        }
    }

    /**
     * Set once the Card Detail screen has been logged. bindCardDetail checks it, so that method
     * logs the screen and any deep link at most once per fragment instance, while onStart logs on
     * every start that has data.
     */
    var deepLinkHandled = false

    override fun onDestroy() {
        // Ends the RxBus subscription made at construction. It outlives the view and is only ended
        // here.
        if (!disposable.isDisposed) disposable.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the registration screen started by onRegistrationAction is handled. A resultCode of
        // -1 is Activity.RESULT_OK and reloads the card. Any other result, such as a cancel,
        // leaves this screen after a short delay.
        if (requestCode == RC_REGISTER) {
            if (resultCode == -1) {
                viewModel.refresh()
            } else {
                goBackDelayed()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        binding.bBack.setImageResourceTinted(R.drawable.ic_24_chevron_left_app_bar_foreground)
        binding.bBack.setOnClickListener { onBackClicked(it) }
        // SRC_IN keeps the icon's shape and replaces its pixels with the app bar foreground
        // colour.
        binding.bBack.setColorFilter(
            PorterDuffColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.app_bar_foreground
                ), PorterDuff.Mode.SRC_IN
            )
        )

        binding.tvToolbarTitle.show()
        binding.bNotification.hide()
        binding.tvNotifCount.hide()

        binding.bHistory.setOnClickListener { onTransactionsClicked(it) }
        binding.bOption.setOnClickListener { showOptionsMenu(it) }
        binding.banner.setActionListener(object : CarouselBanner.ActionListener {
            override fun onBannerClicked(data: CardDetail.Banner) {
                // Only clickable banners with a non-blank link react. The click_banner event
                // carries the card params and the banner params merged into one bundle.
                if (data.isClickable == true && !data.link.isNullOrBlank()) {

                    val args = Bundle()
                    args.putAll(argsBundle)
                    args.putAll(AnalyticsTracker.TrackingEvent.bannerParams(data))
                    AnalyticsTracker.getInstance().logEvent("click_banner", args)

                    when (data.type) {
                        CardDetail.Banner.Type.WEBSITE -> {
                            val linkUrl = data.link
                                .replace("https://", "webtada://")
                                .replace("http://", "webtada://")

                            // Null when the wallet has no card detail or the card has no merchant.
                            val merchantCode =
                                viewModel.wallet.value?.cardDetail?.merchant?.code
                            val intent =
                                WebViewActivity.createIntent(
                                    requireActivity(),
                                    linkUrl,
                                    merchantCode
                                )
                            startActivity(intent)
                        }

                        CardDetail.Banner.Type.PERK -> {
                            try {
                                val context = requireContext()

                                // Only a PerksAction result navigates, passing its amount as
                                // perkId and its limit as cardId. Any other action is ignored. Any
                                // exception thrown while parsing the link or navigating is printed
                                // and swallowed, so the tap does not crash the screen.
                                val deepLinkAction =
                                    DeepLinkFactory.createAppDeepLink(context, data.link)
                                if (deepLinkAction is DeeplinkParser.DeeplinkAction.PerksAction) {
                                    navigate(
                                        R.id.action_cardDetailFragment_to_perkDetailActivity,
                                        bundleOf(
                                            "perkId" to deepLinkAction.amount,
                                            "cardId" to deepLinkAction.limit,
                                            "is_deep_link" to true,
                                            "source" to "Card Banner"
                                        )
                                    )
                                }
                            } catch (ex: java.lang.Exception) {
                                ex.printStackTrace()
                            }
                        }

                        else -> {}
                    }
                }
            }
        })

        // Pull to refresh calls the repository directly. The spinner is stopped only in
        // onLoadStateChanged, when a non-loading state arrives.
        binding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        binding.bShowCode.setOnClickListener { onShowCodeClicked(it) }
        // Tapping the card image opens the same code screen as the show code button.
        binding.cardView.setOnClickListener { onHistoryClicked(it) }
        binding.bMore.setOnClickListener { onMoreClicked(it) }

        // Taken during onViewCreated, before the view is laid out. The rect only serves as a
        // buffer for the later getLocalVisibleRect calls.
        binding.nestedScrollView.getHitRect(visibleRect)

        // Each new card state rebuilds the whole screen through bindCardDetail.
        viewModel.wallet.observe(
            viewLifecycleOwner,
            Observer<CardDetailState?> { bindCardDetail(it) })

        viewModel.locationPermissionRequest.observe(viewLifecycleOwner, Observer { requestLocationPermission(it) })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { toggleShimmer(it) })
        viewModel.loadState.observe(viewLifecycleOwner, Observer { onLoadStateChanged(it) })
        // onRegistrationAction clears the value after handling it, so the action does not run
        // again when the observer is attached anew.
        viewModel.registrationAction.observe(viewLifecycleOwner, Observer { onRegistrationAction(it) })
        viewModel.promoState
            .observe(viewLifecycleOwner, Observer<CardDetailContent?> { bindPromoState(it) })
        viewModel.pendingNotifications.observe(viewLifecycleOwner, Observer { onRewardsLoaded(it) })
        viewModel.cardRemoved.observe(viewLifecycleOwner, Observer { if (it) navigateBack() })
    }

    override fun onPause() {
        super.onPause()

        // The carousel is paused with the screen and restarted in onResume, but only while the
        // banner is shown.
        if (binding.banner.visibility == View.VISIBLE) {
            binding.banner.stopAutoScroll()
        }
    }

    override fun onResume() {
        super.onResume()

        if (binding.banner.visibility == View.VISIBLE) {
            startBannerCarousel()
        }

        val appContext = requireActivity().application as TadaApp
        val pref = appContext.preferences
        val key = PreferenceKeys.FORCE_REFRESH_CARD.toString()
        // A FORCE_REFRESH_CARD flag left in the app preferences reloads the card and is then
        // removed, so each flag causes one refresh. apply writes the removal asynchronously.
        if (pref.getBoolean(key, false)) {
            viewModel.refresh()
            with(pref.edit()) {
                remove(key)
                apply()
            }
        }
    }

    /**
     * Attached only for garmeVio cards that have reward data, and runs on every scroll change. The
     * view argument is not used.
     */
    private fun onContentScrolled(v: NestedScrollView) {
        updateRewardVisibility(visibleRect)
    }

    private fun requestLocationPermission(request: Boolean?) {
        // Null and false do nothing. After the view model's locationPermissionHandled is set by a
        // grant, a denial or an accepted rationale, later true values are ignored as well.
        if (request != true) return
        if (viewModel.locationPermissionHandled) return

        // The rationale joins two strings on separate lines. EasyPermissions decides when to show
        // it and reports the answer through onRationaleAccepted or onRationaleDenied.
        val permissionRequest = PermissionRequest.Builder(
            this,
            LOCATION_PERMISSION_CODE,
            "android.permission.ACCESS_FINE_LOCATION"
        )
            .setRationale(
                getString(R.string.permission_title_location) + "\n" +
                    getString(R.string.permission_location_here)
            )
            .build()
        EasyPermissions.requestPermissions(permissionRequest)
    }

    private fun toggleShimmer(show: Boolean?) {
        // Null leaves the shimmer as it is.
        if (show == null) return

        if (show) {
            binding.shimmerLayout.show()
            binding.shimmerLayout.startShimmerAnimation()
        } else {
            binding.shimmerLayout.stopShimmerAnimation()
            binding.shimmerLayout.hide()
        }
    }

    private fun onLoadStateChanged(state: Resource<*>?) {
        if (state == null) return

        // Loading starts an APM trace, shows the loading view, hides the option, show code and
        // history buttons, and scrolls to the top. Every other state ends the trace, if there is
        // one, and stops both the loading view and the pull-to-refresh spinner.
        when (state) {
            is Resource.Loading -> {
                executionTrace = APM.startExecutionTrace("load_card_detail")

                binding.loadingView.showLoading()

                binding.bOption.hide()
                binding.bShowCode.hide()
                binding.bHistory.hide()
                // fullScroll(FOCUS_UP) and scrollTo(0, 0) both move the content to the top while
                // the new data loads.
                binding.nestedScrollView.run {
                    isFocusableInTouchMode = true
                    fullScroll(View.FOCUS_UP)
                    scrollTo(0, 0)
                }
            }
            else -> {
                // Loading finished
                executionTrace?.end()

                binding.loadingView.hideLoading()

                binding.swipeRefresh.isRefreshing = false
            }
        }

        // On success the visible reward is checked again, since the sections may have changed.
        // Every other state, Loading and errors included, goes to the shared generic state
        // handler.
        if (state is Resource.ResourceSuccess) {
            updateRewardVisibility(visibleRect)
        } else
            handleFragmentGenericState(state)
    }

    /**
     * Sets visibleGarmeVio from the dynamic-reward section. The value is the layout's tag when
     * that layout is at least partly on screen or selectedIndex is 1, and null otherwise.
     * getLocalVisibleRect fills the rect and returns whether any part is visible. bindCardDetail
     * resets selectedIndex to 0, and getOrAddChildFragment adds one for each section it queues, so
     * 1 means one section was queued after the reset.
     */
    private fun updateRewardVisibility(visibleRect: Rect) {
        val garmeVio = findChildFragment(GarmeVioFragment::class, "dynamic-reward")
        val rewardLayout = garmeVio?.layout

        if (rewardLayout?.getLocalVisibleRect(visibleRect) == true || viewModel.selectedIndex == 1) {
            // Becomes null when the layout's tag is not a GarmeVio, or when there is no
            // dynamic reward fragment.
            viewModel.visibleGarmeVio.value =
                rewardLayout?.tag as? CardDetail.GarmeVioEntity.GarmeVio
        } else {
            viewModel.visibleGarmeVio.value = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The result goes to an inline callback rather than to this fragment. A grant reloads the
        // card, and both a grant and a denial mark the request as handled so it is not asked
        // again.
        EasyPermissions.onRequestPermissionsResult(
            LOCATION_PERMISSION_CODE,
            permissions,
            grantResults,
            object : EasyPermissions.PermissionCallbacks {
                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                    viewModel.locationPermissionHandled = true
                }

                override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
                    if (requestCode == LOCATION_PERMISSION_CODE)
                        viewModel.refresh()

                    viewModel.locationPermissionHandled = true
                }

                override fun onRequestPermissionsResult(
                    requestCode: Int,
                    permissions: Array<String>,
                    grantResults: IntArray
                ) {
                }
            })
    }

    /**
     * Accepting the rationale also marks the request as handled, so a later true from
     * locationPermissionRequest does not ask again.
     */
    override fun onRationaleAccepted(requestCode: Int) {
        viewModel.locationPermissionHandled = true
    }

    override fun onBackPressed(): Boolean {
        // The showcase helper gets the back press first when it exists, and its answer is returned
        // as is. The interface's default runs only when there is no helper.
        return permissionHelper?.consumeBackPress() ?: super<OnBackPressedHandler>.onBackPressed()
    }

    private fun onRegistrationAction(action: RegistrationAction?) {
        if (action == null) return

        // Only TRUE starts the registration screen for the repository's current card number. Its
        // result comes back to onActivityResult under RC_REGISTER.
        when (action) {
            RegistrationAction.SHOW_FIRST -> {
                TODO("canceled feature")
            }

            RegistrationAction.TRUE -> {
                startActivityForResult(
                    RegistrationCardActivity.createIntent(
                        requireContext(),
                        viewModel.cardRepository.cardNumber
                    ),
                    RC_REGISTER
                )
            }

            else -> {}
        }

        // Cleared after handling, so the same action does not start registration again when the
        // observer is attached to a new view.
        viewModel.registrationAction.value = null
    }

    /**
     * Picks one of four promo areas for the state: the on-hold reward buttons, the use reward
     * button, the membership promo card or the contact row. Each branch hides the other areas. Any
     * other state, null included, leaves these views as they were, and only the skeleton at the
     * end is updated.
     */
    private fun bindPromoState(state: CardDetailContent?) {
        if (state is CardDetailContent.Reward.OnHoldReward) {
            val rewardId = state.rewardId

            binding.clPromoContent.hide()
            binding.llContact.hide()

            // A reward id means the claim is on hold: cancel uses the hold id and continue uses
            // the reward id. Without a reward id, a disabled use reward button is shown with the
            // already-used label.
            if (rewardId != null) {
                binding.useRewardButton.hide()
                binding.onHoldButton.show()
                val parent = state.holdId
                binding.onHoldButton.setCancelClickListener { OnHoldRewardHandler.cancel(this, parent) }
                binding.onHoldButton.setContinueClickListener { OnHoldRewardHandler.continueClaim(this, rewardId) }
            } else {
                binding.onHoldButton.hide()

                binding.useRewardButton.show()
                binding.useRewardButton.setEnabled(false)
                binding.useRewardButton.setLabel(getString(R.string.label_pdr_reward_already_used))
            }
        } else if (state is CardDetailContent.Reward.ClaimableReward) {
            binding.clPromoContent.hide()
            binding.llContact.hide()
            binding.onHoldButton.hide()
            binding.useRewardButton.show()

            // When isAvailable is false, the button is disabled, shows the available-tomorrow
            // label and gets an empty click listener. That listener replaces any claim listener
            // set by an earlier state.
            val isLoaded = state.isAvailable
            binding.useRewardButton.setEnabled(isLoaded)

            if (isLoaded) {
                binding.useRewardButton.setLabel(null)
            } else {
                val message = getString(R.string.label_pdr_reward_available_tomorrow)
                binding.useRewardButton.setLabel(message)
            }

            if (isLoaded) {
                binding.useRewardButton.setOnClickListener {
                    val garmeVioFragment =
                        findChildFragment(GarmeVioFragment::class, "dynamic-reward")
                    // The claim goes through the dynamic-reward section. If that section is not
                    // attached, the tap does nothing.
                    garmeVioFragment?.claimReward()
                }
            } else {
                binding.useRewardButton.setOnClickListener {}
            }
        } else if (state is CardDetailContent.MembershipState) {
            binding.useRewardButton.hide()
            binding.llContact.hide()
            binding.onHoldButton.hide()

            val membershipDetail = state.membershipDetail
            binding.ivPromoImage.loadUrlInto(membershipDetail.imageUrl)
            // A missing name becomes an empty string, so the format call still fills its
            // placeholder.
            val mglName = membershipDetail.name ?: ""

            val title = String.format(getString(R.string.label_become_premium_member), mglName)
            val tvName : TextView = binding.clPromoContent.findViewById(R.id.tvName)
            tvName.text = title

            // The membership id list comes from the repository's latest card response, not from
            // the promo state.
            val response = viewModel.cardRepository.cardDetailResponse.value

            val mProgram = response?.program
            val mgl = mProgram?.membershipIds

            // Example: ids [3, 7] open the membership list for both programs, and [3] shows this
            // membership's own detail. A null list sends the tap to the More button instead.
            if (mgl != null) {
                val hasMultiple = mgl.size > 1
                binding.clPromoContent.setOnClickListener {
                    onMembershipPromoClicked(
                        hasMultiple,
                        mgl,
                        membershipDetail
                    )
                }
            } else {
                binding.clPromoContent.setOnClickListener { onPromoFallbackClicked(it) }
            }

            binding.clPromoContent.show()
        } else if (state == CardDetailContent.NoState) {
            binding.useRewardButton.hide()
            binding.clPromoContent.hide()
            binding.onHoldButton.hide()

            binding.bContact.setOnClickListener { onContactClicked(it) }
            binding.llContact.show()
        }

        // The skeleton shows only for ExpiredState. Every other state, null included, hides the
        // promo loading.
        if (state is CardDetailContent.ExpiredState) {
            binding.promoLoading.showSkeleton()
        } else {
            binding.promoLoading.hideLoading()
        }
    }

    private fun onMembershipPromoClicked(
        hasMultiple: Boolean,
        mgl: List<Int>,
        membershipDetail: OpenMembershipDetailResponse,
    ) {
        if (hasMultiple) {
            openOpenMembership(mgl)
        } else {
            showMembershipDetail(membershipDetail)
        }
    }

    private fun openOpenMembership(mgl: List<Int>) {
        val args = bundleOf("source" to "Card Detail")
        // Logs the view with source Card Detail, then opens the membership screen for all the
        // given program ids.
        AnalyticsTracker.getInstance().logEvent("view_open_membership", args)

        navigate(
            R.id.action_cardDetailFragment_to_openMembershipActivity,
            OpenMembershipActivity.argsForPrograms(mgl)
        )
    }

    private fun showMembershipDetail(membershipDetail: OpenMembershipDetailResponse) {
        val sub = membershipDetail.subscription
        // A price above 0 first shows SubscriptionFragment as a dialog, and its callback opens the
        // membership screen. A missing subscription or a price of 0 opens the same screen with the
        // same arguments directly.
        if ((sub?.price ?: 0) > 0 && sub != null) {
            SubscriptionFragment(
                membershipDetail.name,
                sub
            ) {
                navigate(
                    R.id.action_cardDetailFragment_to_openMembershipActivity,
                    OpenMembershipActivity.argsForMembership(membershipDetail.id)
                )
            }.show(childFragmentManager, "tag")
        } else
            navigate(
                R.id.action_cardDetailFragment_to_openMembershipActivity,
                OpenMembershipActivity.argsForMembership(membershipDetail.id)
            )
    }

    private fun onPromoFallbackClicked(it: View) {
        // Runs the More button's handler, which sets moreRequested in the view model.
        binding.bMore.callOnClick()
    }

    private fun onRefreshRequested() {
        // Runs in the fragment's lifecycleScope, so the call is cancelled if the fragment is
        // destroyed while refreshCard is suspended.
        lifecycleScope.launch {
            viewModel.cardRepository.refreshCard()
        }
    }

    private fun onRewardsLoaded(q: List<NotificationBroadcast>) {
        // Only the first pending notification gets a dialog. An empty list shows nothing.
        val data = q.firstOrNull()
        if (data != null) showCongratsDialog(data)
    }

    fun showCongratsDialog(data: NotificationBroadcast) {
        var btnActionText: Int = R.string.button_check_my_rewards
        var onBtnAction: () -> Unit
        // MISSION_APPROVED only changes the button label. For every type, the positive action
        // reloads the card.
        if (data.type == "MISSION_APPROVED") {
            btnActionText = R.string.button_see_mission_detail
            onBtnAction = { viewModel.refresh() }
        } else {
            onBtnAction = { viewModel.refresh() }
        }

        val h = ConfirmationDialogFragment.build {
            // Adds an exclamation mark to the title and upper-cases it with the device's default
            // locale.
            val title = "${getString(R.string.label_congratulations)}!"
            setTitle(title.uppercase(Locale.getDefault()))
            setIcon(2131231003)
            setContent(data.message)
            setPositiveText(getString(btnActionText))
            setPositiveAction(onBtnAction)
            setNegativeText(getString(com.instabug.all.R.string.close))
        }
        // Not cancelable, so the dialog closes only through its buttons.
        h.isCancelable = false
        h.show(childFragmentManager)

        // prevent re-showing dialogs
        viewModel.markNotificationShown(data)
    }

    private fun onContactClicked(it: View) {
        // Needs the loaded card detail. Without it, the tap is ignored.
        val cardDetail = viewModel.wallet.value?.cardDetail ?: return
        ChatLauncher.openContact(requireActivity(), cardDetail)
    }

    override fun onRationaleDenied(requestCode: Int) {
        // unused
    }

    private fun onTransactionsClicked(view: View) {
        // Passes this fragment's own arguments on, so the transactions screen gets the same
        // card_detail value and any other extras.
        navigate(R.id.action_cardDetailFragment_to_cardTransactionFragment, requireArguments())
    }

    private fun showMyCode() {
        // Does nothing until the card detail is loaded. It then opens the code screen with the
        // card name and number, and logs a screen and an event with the same card params.
        val cardDetail = viewModel.wallet.value?.cardDetail ?: return

        navigate(
            R.id.action_cardDetailFragment_to_cardNumberFragment,
            BarcodeNumberFragment.newInstance(cardDetail.cardName, cardDetail.number)
        )

        val args = AnalyticsTracker.TrackingEvent.cardParams(cardDetail)
        val tracker = AnalyticsTracker.getInstance()
        tracker.logScreen("Show My Code", args)
        tracker.logEvent("view_card_qr", args)
    }

    private fun onShowCodeClicked(it: View) {
        showMyCode()
    }

    private fun onHistoryClicked(it: View) {
        showMyCode()
    }

    private fun onMoreClicked(it: View) {
        // Only sets the flag in the view model. The fragment itself does not observe
        // moreRequested.
        viewModel.moreRequested.value = true
    }

    /**
     * Filters the menu only when card detail exists. The account item and both sample notification
     * items are hidden, change pin and the archive items depend on the card status, and
     * notification settings follow the app config flag. Without card detail, every item stays as
     * inflated from the menu resource.
     */
    private fun showOptionsMenu(view: View) {
        val cardDetail = viewModel.wallet.value?.cardDetail

        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.menu_card_detail)

        cardDetail?.let {
            val deleteAccountItem = popup.menu.findItem(R.id.card_detail_account)
            deleteAccountItem.isVisible = false

            // Statuses are compared ignoring case. archived hides change pin and archive and keeps
            // unarchive. favorite shows change pin and leaves both archive items as inflated. Any
            // other status shows change pin and hides unarchive.
            if (it.card.status.equals("archived", ignoreCase = true)) {
                popup.menu.findItem(R.id.card_detail_change_pin).isVisible = false
                popup.menu.findItem(R.id.card_detail_archive).isVisible = false
            } else if (it.card.status.equals("favorite", ignoreCase = true)) {
                popup.menu.findItem(R.id.card_detail_change_pin).isVisible = true
            } else {
                popup.menu.findItem(R.id.card_detail_change_pin).isVisible = true
                popup.menu.findItem(R.id.card_detail_unarchive).isVisible = false
            }

            val dummyMgl = popup.menu.findItem(R.id.card_detail_dummy_mgl)
            dummyMgl.isVisible = false

            val dummyMissionMgl = popup.menu.findItem(R.id.card_detail_dummy_mission)
            dummyMissionMgl.isVisible = false

            val notificationItem = popup.menu.findItem(R.id.card_detail_notification)
            // Visible only when the config store returns a value whose flag is true. A null config
            // hides the item.
            notificationItem.isVisible = AppConfigStore.get()?.notificationPreferenceEnabled == true

            val removeCardItem = popup.menu.findItem(R.id.card_detail_remove_card)
            val unarchiveCardItem = popup.menu.findItem(R.id.card_detail_unarchive)
            val archiveCardItem = popup.menu.findItem(R.id.card_detail_archive)

            // A missing or zero wallet_id hides remove, unarchive and archive together, overriding
            // the status rules above. The null checks skip this step when any of the three items
            // is not in the menu.
            if ((arguments?.getLong("wallet_id") ?: 0L) == 0L && removeCardItem != null && unarchiveCardItem != null && archiveCardItem != null) {
                removeCardItem.isVisible = false
                unarchiveCardItem.isVisible = false
                archiveCardItem.isVisible = false
            }
        }

        // The listener receives the card detail captured when the menu opened, even if the state
        // changes while the popup is open.
        popup.setOnMenuItemClickListener { onOptionItemSelected(cardDetail, it) }

        // The PopupMenu is used only to inflate the menu and hold the click listener.
        // MenuPopupHelper shows the menu with setForceShowIcon, so the item icons appear.
        val helper = MenuPopupHelper(requireContext(), popup.menu as MenuBuilder, view)
        helper.setForceShowIcon(true)
        helper.show()
    }

    private fun onOptionItemSelected(detail: CardDetail?, item: MenuItem): Boolean {
        // Returns true only for the home item. All other items act and then return false. Remove,
        // change pin, unarchive and archive need a connection and otherwise report
        // NoInternetError.
        when (item.itemId) {
            android.R.id.home -> {
                activityOrNull?.onBackPressed()
                return true
            }

            R.id.card_detail_account -> {
                navigate(R.id.action_cardDetailFragment_to_profileFragment)
            }

            R.id.card_detail_remove_card -> {
                if (isConnected()) {
                    val dialogTitle = resources.getString(R.string.dialog_title_remove)
                    val h = ConfirmationDialogFragment.create(dialogTitle) {
                        setIcon(2131230995)
                        setContent(resources.getString(R.string.dialog_content_remove_card))
                        setPositiveText(resources.getString(R.string.button_remove_card))
                        setNegativeText(resources.getString(R.string.button_cancel))
                        // removeCard runs only on the positive button. The cardRemoved observer in
                        // onViewCreated closes the screen when the view model sets it.
                        setPositiveAction { viewModel.removeCard() }
                    }
                    h.show(childFragmentManager)
                } else
                    handleFragmentErrorState(Resource.ErrorState.NoInternetError)
            }

            R.id.card_detail_change_pin -> {
                if (isConnected()) {
                    val pinMenuFragment = ChangePinMenuFragment()
                    // Shown on the activity's fragment manager rather than childFragmentManager,
                    // so it is not among the children that bindCardDetail removes.
                    pinMenuFragment.show(requireActivity().supportFragmentManager, null)
                } else
                    handleFragmentErrorState(Resource.ErrorState.NoInternetError)
            }

            R.id.card_detail_unarchive -> {
                if (isConnected())
                    showUnarchiveDialog()
                else
                    handleFragmentErrorState(Resource.ErrorState.NoInternetError)
            }

            R.id.card_detail_archive -> {
                if (isConnected()) {
                    val dialogTitle = resources.getString(R.string.dialog_title_hide)
                    val h = ConfirmationDialogFragment.create(dialogTitle) {
                        setIcon(2131231319)
                        setContent(resources.getString(R.string.dialog_content_hide_card))
                        setPositiveText(resources.getString(R.string.button_hide_card))
                        setNegativeText(resources.getString(R.string.button_cancel))
                        setPositiveAction { viewModel.archiveCard() }
                    }
                    h.show(childFragmentManager)
                } else
                    handleFragmentErrorState(Resource.ErrorState.NoInternetError)
            }

            // Posts a sample REWARD_MGL notification for this card through the view model. Returns
            // false when there is no card detail.
            R.id.card_detail_dummy_mgl -> {
                if (detail == null) return false
                showPushNotification(detail.number, "REWARD_MGL")
            }

            R.id.card_detail_dummy_mission -> {
                if (detail == null) return false
                showPushNotification(
                    detail.number,
                    "MISSION_APPROVED",
                    "Mission completed, you earn dummy points"
                )
            }

            R.id.card_detail_notification -> {
                // Needs both the loaded card and its loyalty customer, and returns false
                // otherwise. A missing merchant code is sent as an empty string.
                val cardDetail = viewModel.wallet.value?.cardDetail ?: return false
                val customer = cardDetail.loyalty?.customer ?: return false
                startActivity(
                    NotificationPreferenceActivity.createIntent(
                        requireActivity(),
                        cardDetail.merchant?.code ?: "",
                        customer.id
                    )
                )
            }
        }

        return false
    }

    private fun showPushNotification(number: String?, action: String, message: String? = null) {
        val body = message ?: "This would be the push notification message"
        val deep = "tadadeeplinkstaging://cards/" + number
        val dummyNotification = NotificationBroadcast(
            title = "Title",
            message = body,
            deeplink = deep,
            type = action,
            jsonData = null
        )
        viewModel.postNotification(dummyNotification)
    }

    fun showUnarchiveDialog() {
        val dialogTitle = resources.getString(R.string.dialog_title_unarchive)
        // The positive button calls unarchiveCard. Cancelling does nothing.
        val h = ConfirmationDialogFragment.create(dialogTitle) {
            setIcon(R.drawable.ic_dialog_unhide)
            setContent(resources.getString(R.string.dialog_content_unarchive_card))
            setPositiveText(resources.getString(R.string.button_unhide_card))
            setNegativeText(resources.getString(R.string.button_cancel))
            setPositiveAction { viewModel.unarchiveCard() }
        }
        h.show(childFragmentManager)
    }

    /**
     * Rebuilds the screen from one card state. The card type picks which action buttons show, the
     * first bind logs the screen and any deep link, and either the banner or the card image is
     * chosen. All child sections are then removed and queued again in a fixed order, each gated by
     * the card's conditions and the state's lists. A null state changes nothing.
     */
    private fun bindCardDetail(b: CardDetailState?) {
        if (b == null) return

        val cardDetailResponse : CardDetail = b.cardDetail

        // garmeVio cards show the history button instead of show code, and all other cards do the
        // reverse. The option button shows for both.
        val isGarmeVio = cardDetailResponse.program.type == "garmeVio"
        val isArchived = cardDetailResponse.card.status.equals("archived", ignoreCase = true)

        if (isGarmeVio) {
            binding.bShowCode.hide()
            binding.bHistory.show()
        } else {
            binding.bShowCode.show()
            binding.bHistory.hide()
        }
        binding.bOption.show()

        // Runs at most once per fragment instance, and is skipped when onStart has already logged
        // the screen.
        if (!deepLinkHandled) {
            val extra = AnalyticsTracker.TrackingEvent.cardParams(cardDetailResponse)
            val tracker = AnalyticsTracker.getInstance()
            tracker.logScreen("Card Detail", extra)
            deepLinkHandled = true
            if (arguments?.getBoolean("is_deep_link") == true) {
                // A missing source counts as Push Notification and logs open_deep_link. Any other
                // source logs select_notification, so source Card Banner gives
                // select_notification.
                val screen_source =
                    if ((arguments?.getString(
                            "source",
                            "Push Notification"
                        ) ?: "Push Notification") == "Push Notification"
                    )
                        "open_deep_link"
                    else
                        "select_notification"

                extra.putString("type", "card")

                tracker.logEvent(screen_source, extra)

                logDeepLinkOpened(extra)

                // Removing the flag keeps a recreated fragment, which gets the same arguments,
                // from logging the deep link again.
                arguments?.remove("is_deep_link")
            }
        }

        binding.tvToolbarTitle.text = cardDetailResponse.cardName

        // With no banners, the card image shows when there is a non-blank image url, and otherwise
        // neither shows. With banners, the image is hidden and the carousel is filled and started.
        if (cardDetailResponse.banner.isNullOrEmpty()) {
            binding.banner.hide()

            val logoUrl = cardDetailResponse.image
            if (!logoUrl.isNullOrBlank()) {
                binding.ivCardImage.loadUrlInto(logoUrl)
                binding.cardView.show()
            } else {
                binding.cardView.hide()
            }
        } else {
            binding.cardView.hide()

            binding.banner.show()
            binding.banner.setBanners(cardDetailResponse.banner)

            // start auto scroll
            startBannerCarousel()
        }

        val isActive = cardDetailResponse.conditions.isActive

        // refresh all sections
        val fragmentManager =
            childFragmentManager.beginTransaction()
        // Removes every child fragment except the one tagged RationaleDialogFragmentCompat, so a
        // location rationale already on screen survives the rebuild.
        for (f in childFragmentManager.fragments) {
            if (f.tag != "RationaleDialogFragmentCompat") {
                fragmentManager.remove(f)
            }
        }
        // Done at once, so the keyed sections looked up below are not the ones just removed.
        fragmentManager.commitNow()

        // All sections go into this one transaction. getOrAddChildFragment and addFeatureFragment
        // only queue adds, so the order of the calls below is the order the sections are added to
        // the container.
        val rwManager = childFragmentManager.beginTransaction()
        // The reward section needs both the garmeVio type and reward data. Only in that case does
        // scrolling update the visible reward.
        if (isGarmeVio && cardDetailResponse.garmeVio != null) {
            getOrAddChildFragment(rwManager, GarmeVioFragment::class, key = "dynamic-reward")

            binding.nestedScrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
                    onContentScrolled(
                        v
                    )
                })
        }

        // Reset after the reward section is queued, so the count covers only the sections queued
        // after it. updateRewardVisibility treats a count of 1 specially.
        viewModel.selectedIndex = 0

        // Needs an active card and a subscribed card subscription that has an id.
        if (isActive && cardDetailResponse.cardSubscription?.subscriptionId != null &&
            cardDetailResponse.cardSubscription.isSubscribed
        ) {
            getOrAddChildFragment(rwManager, CardSubscriptionFragment::class)
        }

        if (cardDetailResponse.loyalty?.level != null) {
            getOrAddChildFragment(rwManager, LevelFragment::class)
        }

        // The balance list is queued for every card.
        getOrAddChildFragment(rwManager, BalanceListFragment::class)

        // Cards without reward data get the buttons section, tagged buttons so the showcase can
        // find it. Archived cards also get the archived info section, queued before the buttons.
        if (cardDetailResponse.garmeVio == null) {
            if (isArchived) {
                getOrAddChildFragment(rwManager, ArchivedCardInfoFragment::class)
            }

            getOrAddChildFragment(rwManager, CardButtonsFragment::class, key = "buttons")
        }
        val mission = cardDetailResponse.missionCycle
        if (mission != null && mission.isNotEmpty()) {
            getOrAddChildFragment(rwManager, CardTeltaFenFragment::class)
        }

        // Inactive cards that are not garmeVio get the status section. Inactive garmeVio cards use
        // the clCardStatus view at the end instead.
        if (!isActive && !isGarmeVio) {
            getOrAddChildFragment(rwManager, StatusFragment::class)
        }

        // One feature placeholder is queued for each lead generation entry, and each gets its own
        // entry as arg-mgl.
        if (isActive && cardDetailResponse.leadGeneration != null) {
            for (mgl in cardDetailResponse.leadGeneration) {
                addFeatureFragment(rwManager, FeatureFlags.LeadGeneration, bundleOf("arg-mgl" to mgl))
            }
        }
        if (isActive && cardDetailResponse.ambassador.isNotEmpty()) {
            addFeatureFragment(rwManager, FeatureFlags.Ambassador)
        }
        if (cardDetailResponse.referral != null && isActive) {
            getOrAddChildFragment(rwManager, ReferralFragment::class)
        }
        // Active cards show vouchers when the state has any. When the list is empty, they show
        // them only if the card subscription has a voucher.
        if (isActive) {
            if (b.vouchers.isEmpty()) {
                if (b.cardDetail.cardSubscription?.hasVoucher == true)
                    getOrAddChildFragment(rwManager, VoucherListFragment::class)
            } else getOrAddChildFragment(rwManager, VoucherListFragment::class)
        }
        // Redeem needs an active point program with redeeming and balance enabled and at least one
        // redeemable in the state.
        if (isActive && cardDetailResponse.conditions.isRedeemAllowed &&
            cardDetailResponse.conditions.isPointProgram &&
            cardDetailResponse.conditions.isBalanceEnabled &&
            b.redeemables.isNotEmpty()
        ) {
            addFeatureFragment(rwManager, FeatureFlags.Redeem)
        }

        if (isActive && b.promotions.isNotEmpty()) {
            getOrAddChildFragment(rwManager, PromotionListFragment::class)
        }

        // Distribution needs point distributions on the program or rewards in the reward data, and
        // is queued only for active cards.
        if (cardDetailResponse.program.pointDistributions
                .isNotEmpty()
            || cardDetailResponse.garmeVio?.rewards?.isNotEmpty() == true
        ) {
            if (isActive) getOrAddChildFragment(rwManager, DistributionFragment::class)
        }

        if (isGarmeVio) {
            // Posted to the main thread queue, so the reward check runs after this method returns
            // rather than against the current views.
            binding.nestedScrollView.post {
                onContentPosted()
            }
        }

        // runOnCommit waits until the asynchronous commit has run, when the buttons section the
        // showcase looks up has been added.
        rwManager.runOnCommit { showFoodOrderShowcase(cardDetailResponse) }.commit()

        // The banner is enabled only for active cards.
        binding.banner.setEnabled(isActive)

        // Only inactive garmeVio cards show the status view, titled suspended when the conditions
        // say so and program-ended otherwise.
        if (isActive) {
            binding.clCardStatus.hide()
        } else if (isGarmeVio) {
            binding.clCardStatus.show()
            val button = binding.clCardStatus.findViewById<TextView>(R.id.tvTitle)
            if (cardDetailResponse.conditions.isSuspended) {
                button.setText(R.string.label_balance_suspended)
            } else {
                button.setText(R.string.label_program_has_ended)
            }
        } else {
            binding.clCardStatus.hide()
        }
    }

    private fun onContentPosted() {
        updateRewardVisibility(visibleRect)
    }

    /**
     * Creates the showcase helper on the first call. The food order showcase is prepared only for
     * an active card with active food ordering, when it has not been shown before and no showcase
     * is on screen.
     */
    private fun showFoodOrderShowcase(detail: CardDetail) {
        if (permissionHelper == null)
            permissionHelper = FragmentBindings(requireActivity())

        if (detail.conditions.isActive
            && detail.foodOrder?.isActive == true
            && permissionHelper?.hasShown(FragmentBindings.ShowcaseType.SHOWCASE_FOOD_ORDER) == false
            && permissionHelper?.isShowing() != true
        ) {
            val buttonsFragment =
                childFragmentManager.findFragmentByTag("buttons") as? CardButtonsFragment
            // Handed to the buttons section as pendingCallback rather than run here. Without a
            // buttons section, nothing is set, and when the callback runs without a button tagged
            // food-order, no showcase starts.
            buttonsFragment?.pendingCallback = {
                // The showcase points at the food order button, whose tag is its url.
                buttonsFragment.findButtonByTag("food-order")?.let { target ->
                    val step = FragmentBindings.Step(
                        targetView = target,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_card_food_order)),
                        primaryActionIcon = FragmentBindings.createPrimaryButton(requireContext(), getString(R.string.button_ok))
                    )
                    permissionHelper?.showSequence(requireActivity(), FragmentBindings.ShowcaseType.SHOWCASE_FOOD_ORDER, listOf(step), 12f, 0L)
                }
            }
        }
    }

    /**
     * Reuses a fragment found under the tag (the key, or the qualified class name when key is
     * null), and otherwise creates one with arg, which defaults to this fragment's own arguments.
     * An attached fragment is returned with nothing queued. Otherwise the fragment is queued into
     * the container under key, which may be null, and selectedIndex grows by one. The lookup sees
     * only committed fragments, not ones queued earlier in the same transaction.
     */
    private fun <T : BaseCardDetailFragment<*>> getOrAddChildFragment(
        fragmentTransaction: FragmentTransaction,
        featureClass: KClass<T>, arg: Bundle = requireArguments(), key: String? = null
    ): T {
        val classPath = (key ?: featureClass.qualifiedName)
        val f = childFragmentManager.findFragmentByTag(classPath)
        val fragment : BaseCardDetailFragment<*> =
            if (f is BaseCardDetailFragment<*>) f else featureClass.create(arg)
        if (fragment.isAdded) return fragment as T

        fragmentTransaction.add(binding.container.id, fragment, key)
        viewModel.selectedIndex = viewModel.selectedIndex + 1
        return fragment as T
    }

    /**
     * Feature sections are found and added under the feature's tag and start as
     * FeatureLoadingFragment placeholders built from the flag and optional args. One that is
     * already attached is left alone. Unlike getOrAddChildFragment, this does not change
     * selectedIndex.
     */
    private fun addFeatureFragment(
        fragmentTransaction: FragmentTransaction,
        feature: FeatureFlags, arg: Bundle? = null
    ) {
        val classPath = (feature.tag)
        var f = childFragmentManager.findFragmentByTag(classPath)
        if (f == null) f = FeatureLoadingFragment.newInstance(feature, arg)
        if (f.isAdded) return

        fragmentTransaction.add(binding.container.id, f, classPath)
    }

    fun startBannerCarousel() {
        // Touching the banner stops its auto scroll.
        binding.banner.setStopScrollWhenTouch(true)
        binding.banner.startAutoScroll(4000L)
    }

    private fun onBackClicked(it: View) {
        navigateBack()
    }

    fun navigateBack() {
        // Uses the activity's back handling, and does nothing when the fragment has no activity.
        activityOrNull?.onBackPressed()
    }

    private fun goBackDelayed() {
        // The back press is posted 10 ms later rather than run inside onActivityResult. Handler()
        // binds to the looper of the current thread.
        Handler().postDelayed({
            activityOrNull?.onBackPressed()
        }, 10L)
    }

    companion object {
        /**
         * Request code passed to EasyPermissions for fine location.
         */
        private const val LOCATION_PERMISSION_CODE = 112

        /**
         * Request code of the registration activity, checked in onActivityResult.
         */
        private const val RC_REGISTER = 30

        /**
         * Koin scope id shared by every instance of this fragment, which is why onCreate closes
         * the scope when it holds another card.
         */
        private const val CARD_DETAIL_SCOPE = "card_detail"

        /**
         * Creates a section by reflection through its first declared constructor, called with no
         * arguments, so that constructor must take none. The bundle is then set as the fragment's
         * arguments.
         */
        fun <T : BaseCardDetailFragment<*>> KClass<T>.create(arg: Bundle): T {
            val fragment = constructors.first().call()
            fragment.arguments = arg
            return fragment
        }
    }
}
