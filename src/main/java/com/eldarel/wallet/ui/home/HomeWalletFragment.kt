/*
 * Runs the home wallet screen: a toolbar with search, notification and profile buttons, a one-page
 * card pager, a dismissable banner, and a selection mode for removing or hiding cards. LiveData
 * observers registered in onViewCreated push data into the view binding: unread count, profile,
 * reward notifications, banner and selection, from an activity-scoped WalletListViewModel and a
 * Koin-shared NotificationViewModel. While viewModel.refreshing is true, a pulse animation plays;
 * its current AnimatorSet is kept in runningAnimator so pause, cancel and restart can stop it.
 * Deep links from the "deep_link" argument, reward dialogs or outside callers go through
 * handleDeepLink. TadaApp preferences hold the force-refresh flag, InstabugCount and the rate-app
 * counter.
 */
package com.eldarel.wallet.ui.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.instabug.library.Instabug
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.eldarel.common.model.network.response.UnreadNotificationResponse
import com.eldarel.common.model.remote_config.Banner
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.OnBackPressedHandler
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.common.widget.BannerView
import app.binding.FragmentHomeWalletBinding
import com.eldarel.wallet.ui.activities.MainActivity
import com.eldarel.wallet.ui.activities.OpenMembershipActivity
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import com.eldarel.wallet.utils.FragmentBindings
import app.wallet.cards.CardListFragment
import app.wallet.cards.CardPagerAdapter
import app.deeplink.DeeplinkParser
import app.dialogs.ConfirmationDialogFragment
import app.dialogs.ImageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.NotificationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.push.NotificationBroadcast
import rating.RateThresholds
import app.wallet.api.Resource
import review.RateAppDialog
import showcase.ShowcaseText
import entity.User
import app.common.ui.AnalyticsTracker
import app.common.ui.DeepLinkFactory
import common.RxBus
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.makeInvisible
import app.common.ui.openFragmentPlayStore
import app.common.ui.show
import app.common.ui.showSnackbarRes
import viewbinding.viewBinding
import app.wallet.pager.WalletListViewModel
import java.util.Locale

class HomeWalletFragment : BaseFragment(R.layout.fragment_home_wallet), OnBackPressedHandler {

    /**
     * Owned by the activity, so fragments of the same activity that use this owner get one
     * instance. The factory ignores aClass and always builds WalletListViewModel, so it only works
     * for that type.
     */
    private val viewModel: WalletListViewModel by viewModels({ requireActivity() }) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T = WalletListViewModel() as T
        }
    }
    /**
     * Koin's sharedViewModel takes the instance from the host activity, so its dataLoaded flag is
     * shared with other fragments of that activity.
     */
    private val homeSettings: NotificationViewModel by sharedViewModel()

    /**
     * Binding for the fragment's view, created with FragmentHomeWalletBinding::bind; methods here
     * read it only while a view exists.
     */
    private val binding by viewBinding(FragmentHomeWalletBinding::bind)
    /**
     * AnimatorSet of the pulse cycle now playing. playPulse sets it after start, and
     * resetPulseViews clears it to null at each end or cancel.
     */
    private var runningAnimator: Animator? = null

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupListeners must run before the selection and refresh observers can fire. The deep
        // link below is handled last, after every observer is registered.
        setupActionBar()
        setupListeners()
        refreshIfForced()
        observeData()
        
        // handleDeepLink removes this argument before acting, so a recreated view does not replay
        // the same link. autoClose true is passed on as the is_deep_link flag.
        arguments?.getString("deep_link")?.let { deepLink ->
            handleDeepLink(deepLink, autoClose = true)
        }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logScreen(screenName = "Card & eGift List")
    }

    override fun onResume() {
        super.onResume()
        // dataLoaded set elsewhere on the shared view model asks for one readAllNotification call;
        // clearing it keeps later resumes from repeating the call.
        if (homeSettings.dataLoaded) {
            homeSettings.readAllNotification()
            homeSettings.dataLoaded = false
        }
        showInstabugWelcome()
        promptRateApp()
        // onPause cancels the pulse, so a refresh still in progress restarts it from pulse 1 here.
        if (viewModel.refreshing.value == true) playPulse(1)
    }

    override fun onPause() {
        runningAnimator?.cancel()
        super.onPause()
    }

    /**
     * The subscription is created with the fragment instance, not with its view, so it is disposed
     * in onDestroy rather than onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!notificationSubscription.isDisposed)
            notificationSubscription.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the add-membership request started by onAddCardClick reacts here. The returned
        // extras, possibly null, become the card detail arguments, and the pagers are refreshed so
        // the new card shows up.
        if (requestCode == REQUEST_ADD_MEMBERSHIP && resultCode == Activity.RESULT_OK) {
            navigate(R.id.action_global_navigation_card_detail, data?.extras)
            refreshHome()
        }
    }
    // endregion

    // region Setup
    private fun setupActionBar() = with(binding) {
        // Only an AppCompatActivity host turns the toolbar into its support action bar; with any
        // other host this does nothing.
        activity?.let {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        }
    }

    private fun setupListeners() = with(binding) {
        btScanQr.setOnClickListener(::onOpenMembershipNavClick)
        btAddCard.setOnClickListener(::onAddCardClick)
        btMyVoucher.setOnClickListener(::onMyVoucherClick)
        
        // Captured before selection mode recolours the status bar, so updateSelectionMode can
        // restore it. The value is 0 when there is no activity or window.
        val statusBarColor = this@HomeWalletFragment.activity?.window?.statusBarColor ?: 0
        // The pager always holds a single CardListFragment page.
        val adapter = CardPagerAdapter(this@HomeWalletFragment, listOf(CardListFragment()))
        
        viewModel.selectedCards.observe(viewLifecycleOwner) { list -> updateSelectionMode(this, statusBarColor, list) }
        cardViewPager.adapter = adapter
        llSearch.show()
        btNotification.show()
        llSearch.setOnClickListener(::onSearchClick)
        btNotification.setOnClickListener(::onNotificationClick)
        // The action row starts visible; entering selection mode hides it and leaving it shows it
        // again.
        setActionsVisible(true)
        btProfile.setOnClickListener(::onProfileClick)
        
        ibCancel.setOnClickListener(::onCancelSelectionClick)
        ibRemove.setOnClickListener(::onRemoveCardClick)
        ibHide.setOnClickListener(::onHideCardClick)

        viewModel.refreshing.observe(viewLifecycleOwner) { handlePulseState(it) }

        // The welcome showcase is tried only while IsAlreadyHasCards is false or missing;
        // showShowcase itself also skips it once it has been shown.
        val app = (this@HomeWalletFragment.activity?.application as TadaApp)
        if (!app.preferences.getBoolean(PreferenceKeys.IsAlreadyHasCards.toString(), false))
            showShowcase()
    }
    // endregion

    private fun observeData() {
        // Local copy so every observer lambda below captures the same binding object.
        val binding = binding

        viewModel.getUnreadInboxCount().observe(viewLifecycleOwner) { resource ->
            updateNotificationCount(binding, resource)
        }

        viewModel.userProfile.observe(viewLifecycleOwner) { resource ->
            loadProfileImage(binding, resource)
        }

        viewModel.notifications.observe(viewLifecycleOwner, createRewardObserver())

        viewModel.bannerFor(Banner.Type.General).observe(viewLifecycleOwner) { banner ->
            bindBanner(binding, banner)
        }
    }

    /**
     * A null banner collapses the container; otherwise the view is filled, listeners are wired and
     * the container expands. A null title is shown as an empty string.
     */
    private fun bindBanner(binding: FragmentHomeWalletBinding, banner: Banner?): Unit = with(binding)  {
        if (banner == null) {
            bannerContainer.collapse()
            return
        }

        bannerView.update(
            title = banner.title ?: "",
            action = banner.buttonText,
            imageUrl = banner.imageUrl
        )

        // Replaced on every emission, so each callback acts on the banner from the latest
        // emission. Primary and secondary actions both call dismissBanner before collapsing.
        bannerView.onActionListener = object : BannerView.OnActionListener {
            override fun onDetailsRequested() {
                ImageDialog.ImageDialogBuilder()
                    .setImageUrl(banner.imageUrl)
                    .setTitle(banner.title)
                    .setButtonText(banner.buttonText)
                    .create(bannerView.context).show()
            }

            override fun onPrimaryAction() {
                viewModel.dismissBanner(banner)
                bannerContainer.collapse()
            }

            override fun onSecondaryAction() {
                viewModel.dismissBanner(banner)
                bannerContainer.collapse()
            }
        }

        bannerContainer.expand()
    }

    private fun updateNotificationCount(
        binding: FragmentHomeWalletBinding,
        resource: Resource<UnreadNotificationResponse>?)
    {
        // A null emission is ignored and leaves the badge as it was.
        resource ?: return
        when (resource) {
            is Resource.ResourceSuccess -> {
                // 0 hides the badge, 5 shows "5" and 150 shows "99+".
                val count = resource.data.count
                binding.tvCountNotification.visibility = if (count > 0) View.VISIBLE else View.GONE
                binding.tvCountNotification.text =
                    if (count > 99) "99+"
                    else count.toString()
            }
            is Resource.ErrorState -> {
                handleFragmentErrorState(resource)
            }
            else -> {
                // Loading or any other state hides the badge with makeInvisible instead of GONE.
                binding.tvCountNotification.makeInvisible()
            }
        }
    }

    private fun loadProfileImage(
        binding: FragmentHomeWalletBinding,
        resource: User?)
    {
        resource ?: return
        // The user is identified with analytics on every emission, even when imageUrl is null.
        AnalyticsTracker.getInstance().identifyUser(resource.id.toString(), resource.email)
        // Without an image URL the button keeps its current drawable. Otherwise Glide shows the
        // placeholder, caches with DiskCacheStrategy.ALL and circle-crops into btProfile.
        resource.imageUrl?.let { profileUrl ->
            Glide.with(requireContext()).load(profileUrl)
                .placeholder(R.drawable.no_image_profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(binding.btProfile)
        }
    }

    private fun onOpenMembershipNavClick(view: View) =
        navigate(R.id.action_homeWalletFragment_to_activityOpenMembership,
            OpenMembershipActivity.scanQrArguments())

    /**
     * Started for a result so onActivityResult can open the new card under REQUEST_ADD_MEMBERSHIP.
     * The view_open_membership event is logged with this screen as its source.
     */
    private fun onAddCardClick(view: View) {
        val intent = Intent(activity, OpenMembershipActivity::class.java)
        startActivityForResult(intent, REQUEST_ADD_MEMBERSHIP)

        val analytics = AnalyticsTracker.getInstance()
        analytics.logEvent("view_open_membership", Bundle().apply {
            putString("source", "Card & eGift List")
        })
    }

    private fun onMyVoucherClick(view: View) =
        navigate(R.id.action_homeWalletFragment_to_walletVoucherListFragment)

    private fun updateSelectionMode(
        binding: FragmentHomeWalletBinding,
        defaultStatusBarColor: Int,
        selectedItems: List<*>?)
    {
        // A null list changes nothing; an empty list leaves selection mode and restores the
        // toolbar, status bar colour and action row.
        selectedItems ?: return

        if (selectedItems.isNotEmpty()) {
            val count = selectedItems.size
            binding.toolbar.makeInvisible()
            binding.lytSelection.show()
            // Selection mode colours the status bar with colorAccent; the else branch puts back
            // the colour captured in setupListeners.
            activity?.window?.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorAccent, null)
            // The count goes into label_item_selected as a string, for example "3" for three
            // selected cards.
            binding.tvSelectionTitle.text = String.format(
                getString(R.string.label_item_selected, count.toString()))
            setActionsVisible(false)
        } else {
            binding.toolbar.show()
            binding.lytSelection.makeInvisible()
            activity?.window?.statusBarColor = defaultStatusBarColor
            setActionsVisible(true)
        }
    }

    private fun onSearchClick(view: View) =
        navigate(R.id.action_homeFragment_to_searchCardFragment)

    private fun onNotificationClick(view: View) =
        navigate(R.id.action_homeFragment_to_notificationFragment)

    private fun onProfileClick(view: View) =
        navigate(R.id.action_homeFragment_to_profileFragment)

    /**
     * Only asks the view model to clear; the selection observer updates the UI from whatever list
     * it then receives.
     */
    private fun onCancelSelectionClick(view: View) =
        viewModel.clearSelection()

    private fun onRemoveCardClick(view: View) {
        // The loader is shown when the user confirms. A success result needs no extra handling
        // here, any other state goes to handleFragmentGenericState, and the loader is dismissed
        // after every result.
        ConfirmationDialogFragment.create(resources.getString(R.string.dialog_title_remove)) {
            setIcon(R.drawable.ic_delete_circle)
            setContent(getString(R.string.dialog_content_remove_wallet))
            setPositiveText(getString(R.string.button_remove_card))
            setNegativeText(getString(R.string.button_cancel))
            setPositiveCallback {
                loader?.show()
                viewModel.remove { resource ->
                    when (resource) {
                        is Resource.ResourceSuccess -> {
                        }
                        else -> handleFragmentGenericState(resource)
                    }
                    loader?.dismiss()
                }
            }
        }.show(childFragmentManager)
    }

    private fun onHideCardClick(view: View) {
        // Hiding goes through viewModel.hide; a non-success result goes to
        // handleFragmentGenericState, then loader?.dismiss() runs.
        ConfirmationDialogFragment.build {
            setTitle(resources.getString(R.string.dialog_title_hide))
            setIcon(R.drawable.ic_hide_circle)
            setContent(getString(R.string.dialog_content_hide_wallet))
            setPositiveText(getString(R.string.button_hide_card))
            setNegativeText(getString(R.string.button_cancel))
            setPositiveCallback {
                viewModel.hide { resource ->
                    when (resource) {
                        is Resource.ResourceSuccess -> {
                        }
                        else -> handleFragmentGenericState(resource)
                    }
                    loader?.dismiss()
                }
            }
        }.show(childFragmentManager)
    }

    private fun handlePulseState(isRefreshing: Boolean?) {
        // A null refresh state is ignored. True starts a run at pulse 1; false cancels the run,
        // and the listener's onAnimationCancel puts the views back at rest.
        isRefreshing ?: return

        if (isRefreshing) {
            playPulse(1)
        } else {
            runningAnimator?.cancel()
        }
    }

    private fun refreshIfForced() {
        val app = (requireActivity().application as TadaApp)
        // FORCE_REFRESH defaults to false; refreshHome resets it, so one forced refresh happens
        // per time the flag is set.
        if (app.preferences.getBoolean(PreferenceKeys.FORCE_REFRESH.toString(), false)) {
            refreshHome()
        }
    }

    private fun createRewardObserver(): Observer<List<NotificationBroadcast>> =
        Observer { it?.also { showRewardDialog(it) } }

    /**
     * Subscribed as the fragment is built, so broadcasts posted to RxBus trigger refreshes for
     * this instance until onDestroy disposes it.
     */
    private val notificationSubscription = RxBus.listen(NotificationBroadcast::class.java)
        .subscribe(::onNotificationReceived)

    private fun onNotificationReceived(message: NotificationBroadcast) {
        // Launched in lifecycleScope on Dispatchers.Main, so refreshHome runs on the main thread
        // and pending work is cancelled when the lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            refreshHome()
        }
    }

    // Shows a congratulation dialog for the unread reward notification with the lowest id
    private fun showRewardDialog(notifications: List<NotificationBroadcast>): Unit = this@HomeWalletFragment.run {
        // Example: unread ids 7, 3 and 9 pick 3. An empty list, or one where every item is read,
        // shows nothing.
        val notification = notifications
            .filter { it.isRead.not() }
            .minByOrNull { it.id }
        notification ?: return

        // A null type, or any type outside the list below, shows no dialog.
        notification.type ?: return
        when (notification.type) {
            "REWARD_MULTIPLE_SIGN_UP", "REGISTERED_REFERRAL", "REWARD_SINGLE_BIRTHDAY_REWARD",
            "REWARD_MULTIPLE_BIRTHDAY_REWARD", "REWARD_SINGLE_SIGN_UP", "REWARD_SINGLE_REDEMPTION_WALLET",
            "REWARD_MULTIPLE_TOP_UP_BONUS_WALLET", "REWARD_SINGLE_TOP_UP_BONUS_WALLET", "FRANCHISEE",
            "COMMISSION_REFERRAL", "REWARD_MULTIPLE_REDEMPTION_WALLET" -> Unit
            else -> return
        }

        val dialog = ConfirmationDialogFragment.build {
            setTitle((getString(R.string.label_congratulations) + "!").uppercase(Locale.getDefault()))

            // Icon per type. REGISTERED_REFERRAL passes the filter above but has no branch here,
            // so it takes the else icon.
            val drawable = when(notification.type) {
                "REWARD_MULTIPLE_SIGN_UP" -> 2131231003
                "REWARD_SINGLE_BIRTHDAY_REWARD" -> 2131230918
                "REWARD_MULTIPLE_BIRTHDAY_REWARD" -> 2131230917
                "REWARD_SINGLE_SIGN_UP" -> 2131231003
                "REWARD_SINGLE_REDEMPTION_WALLET" -> 2131230921
                "REWARD_MULTIPLE_TOP_UP_BONUS_WALLET" -> 2131230923
                "REWARD_SINGLE_TOP_UP_BONUS_WALLET" -> 2131230924
                "FRANCHISEE" -> 2131231003
                "COMMISSION_REFERRAL" -> R.drawable.congrats_01
                "REWARD_MULTIPLE_REDEMPTION_WALLET" -> 2131230920
                else -> 2131230922
            }
            setIcon(drawable)
            setContent(notification.message)
            // The two referral types get the refer-more text; every other allowed type gets the
            // see-your-reward text.
            setPositiveText(
                if (notification.type == "REGISTERED_REFERRAL" ||
                    notification.type == "COMMISSION_REFERRAL") {
                    this@HomeWalletFragment.getString(R.string.button_refer_more_friend)
                } else {
                    this@HomeWalletFragment.getString(R.string.button_see_your_reward)
                }
            )
            // The positive button follows the notification's deeplink with autoClose false; only
            // the negative button reports the notification through updateNotification.
            setPositiveCallback { handleDeepLink(notification.deeplink) }
            setNegativeText(getString(com.instabug.all.R.string.close))
            setNegativeAction { viewModel.updateNotification(notification) }
        }
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.isCancelable = false
        dialog.show(childFragmentManager)
    }

    // Shrinks the static icon and ripples the pulse images, repeating up to three times
    private fun playPulse(pulse: Int) {
        val views = binding
        // Each call first stops the current run and resets the views. One pulse lasts
        // 200+200+600+600+200 = 1800 ms, so a run started at pulse 1 lasts at most three pulses,
        // 5400 ms.
        runningAnimator?.cancel()
        resetPulseViews()

        val animStaticToShrink = ObjectAnimator.ofPropertyValuesHolder(views.ivStatic,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.75f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.75f)).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }

        val animShrinkToStatic = ObjectAnimator.ofPropertyValuesHolder(views.ivStatic,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.75f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.75f, 1f)).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }

        // Set before the animators are built, because the first pulse animator scales ivPulse
        // without touching its alpha.
        views.ivPulse.alpha = 0.5f
        val animPulseInnerToMiddle = ObjectAnimator.ofPropertyValuesHolder(views.ivPulse,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f)).apply {
            duration = 600
            interpolator = LinearInterpolator()
        }

        val animPulseMiddleToOutside = ObjectAnimator.ofPropertyValuesHolder(views.ivPulse,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1.75f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1.75f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 0.2f)).apply {
            duration = 600
            interpolator = LinearInterpolator()
        }

        views.ivPulseTransparent.alpha = 0.5f
        val animPulseTransparentInnerToMiddle = ObjectAnimator.ofPropertyValuesHolder(views.ivPulseTransparent,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 0.2f)).apply {
            duration = 600
            interpolator = LinearInterpolator()
        }

        val animPulseFadeOut = ObjectAnimator.ofPropertyValuesHolder(views.ivPulse,
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 0f)).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }

        val animPulseTransparentFadeOut = ObjectAnimator.ofPropertyValuesHolder(views.ivPulseTransparent,
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 0f)).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }

        val animIvPulse = AnimatorSet()
        val animIvPulseTransparentAndOutside = AnimatorSet()
        // The outer ring grows and fades at the same time as the transparent ring expands, both
        // for 600 ms.
        animIvPulseTransparentAndOutside.playTogether(animPulseMiddleToOutside, animPulseTransparentInnerToMiddle)
        val animFadeOut = AnimatorSet()
        animFadeOut.playTogether(animPulseFadeOut, animPulseTransparentFadeOut)

        // Order: static icon shrinks and regrows, inner pulse grows, both rings expand together,
        // then both fade out.
        animIvPulse.playSequentially(
            animStaticToShrink,
            animShrinkToStatic,
            animPulseInnerToMiddle,
            animIvPulseTransparentAndOutside,
            animFadeOut
        )
        animIvPulse.addListener(object : Animator.AnimatorListener {
            // Android calls onAnimationEnd after onAnimationCancel too; this flag stops a
            // cancelled run from chaining a next pulse.
            private var cancelled = false
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                resetPulseViews()
                // Chains pulse 1 to 2 to 3 and stops after 3, even if refreshing is still true. It
                // also stops when the fragment has no view.
                if (pulse < 3 && view != null) {
                    playPulse(pulse + 1)
                }
            }
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                resetPulseViews()
            }
            override fun onAnimationStart(animation: Animator) {}
        })
        animIvPulse.start()
        // Assigned after start so the set that is playing is the one pause and handlePulseState
        // cancel.
        runningAnimator = animIvPulse
    }

    private fun resetPulseViews() {
        // Cleared in every case; the views are reset only while the fragment is visible.
        runningAnimator = null
        if (!isVisible) return
        with(binding) {
            // Rest state: static icon at full size, both rings at 0.75 scale and fully
            // transparent, ready for the next pulse.
            ivStatic.scaleX = 1f
            ivStatic.scaleY = 1f

            ivPulse.scaleX = 0.75f
            ivPulse.scaleY = 0.75f
            ivPulse.alpha = 0f

            ivPulseTransparent.scaleX = 0.75f
            ivPulseTransparent.scaleY = 0.75f
            ivPulseTransparent.alpha = 0f
        }
    }


    /* =======================
    *      Action Mode
    * ======================= */
    private fun setActionsVisible(shouldShow: Boolean) {
        if (shouldShow) binding.lytActions.show() else binding.lytActions.hide()
    }

    /* =======================
    *         Showcase
    * ======================= */
    private var showcaseHelper: FragmentBindings? = null

    private fun showShowcase(): Boolean {
        // The helper is created once per fragment and reused for later calls.
        if (showcaseHelper == null) {
            showcaseHelper = FragmentBindings(requireActivity())
        }
        // Runs only if the welcome showcase has not been shown and no showcase is on screen. It
        // returns true only when a sequence was started.
        if (showcaseHelper?.hasShown(FragmentBindings.ShowcaseType.SHOWCASE_WELCOME) == false) {
            if (showcaseHelper?.isShowing() != true) {
                val context = requireContext()
                // The skip and next buttons are shared by the first five steps; the last step, on
                // btProfile, has only a finish button.
                val navSkip = FragmentBindings.createSecondaryButton(context, getString(R.string.button_skip))
                val navNext = FragmentBindings.createPrimaryButton(context, getString(R.string.next))
                val steps = listOf(
                    FragmentBindings.Step(
                        targetView = binding.btAddCard,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_add_card)),
                        primaryActionIcon = navNext,
                        secondaryActionIcon = navSkip
                    ),
                    FragmentBindings.Step(
                        targetView =  binding.btScanQr,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_scan_qr)),
                        primaryActionIcon = navNext,
                        secondaryActionIcon = navSkip
                    ),
                    FragmentBindings.Step(
                        targetView =  binding.btMyVoucher,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_e_voucher)),
                        primaryActionIcon = navNext,
                        secondaryActionIcon = navSkip
                    ),
                    FragmentBindings.Step(
                        targetView =  binding.llSearch,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_search)),
                        primaryActionIcon = navNext,
                        secondaryActionIcon = navSkip
                    ),
                    FragmentBindings.Step(
                        targetView =  binding.btNotification,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_inbox)),
                        primaryActionIcon = navNext,
                        secondaryActionIcon = navSkip
                    ),
                    FragmentBindings.Step(
                        targetView =  binding.btProfile,
                        tooltipText = ShowcaseText(getString(R.string.showcase_desc_home_profile)),
                        primaryActionIcon = FragmentBindings.createPrimaryButton(context, getString(R.string.button_finish))
                    )
                )
                showcaseHelper?.showSequence(requireActivity(), FragmentBindings.ShowcaseType.SHOWCASE_WELCOME, steps, 12f, 1000L)
                return true
            }
        }
        return false
    }


    /* =======================
    *    Deep Link Handler
    * ======================= */
    fun handleDeepLink(link: String?, autoClose: Boolean = false) {
        // The argument is removed before the null check, so even a null link clears a pending
        // argument.
        arguments?.remove("deep_link")
        link ?: return

        // Any exception from parsing or navigating is printed and swallowed; an unrecognised
        // action shows something_went_wrong.
        try {
            val deepLinkAction = DeepLinkFactory.createWebDeepLink(requireContext(), link)

            when (deepLinkAction) {
                is DeeplinkParser.DeeplinkAction.CardAction -> navigateToCardDetail(
                    memberId = deepLinkAction.cardNumber,
                    cardId = deepLinkAction.cardId,
                    autoClose = autoClose
                )

                is DeeplinkParser.DeeplinkAction.OrderAction -> navigateToTransaction(
                    orderNumber = deepLinkAction.orderNumber,
                    autoClose = autoClose
                )

                is DeeplinkParser.DeeplinkAction.TransactionAction -> navigateToTransactionById(
                    trxId = deepLinkAction.transactionId,
                    autoClose = autoClose
                )

                is DeeplinkParser.DeeplinkAction.PerksAction -> navigateToPerkDetail(
                    perkId = deepLinkAction.amount,
                    cardId = deepLinkAction.limit,
                    autoClose = autoClose
                )

                is DeeplinkParser.DeeplinkAction.EgiftAction -> navigateToVoucher(
                    orderId = deepLinkAction.mId,
                    referenceId = deepLinkAction.number,
                    autoClose = autoClose
                )

                is DeeplinkParser.DeeplinkAction.UrlAction -> startActivity(
                    WebViewActivity.createIntent(
                        requireActivity(),
                        deepLinkAction.url,
                        null
                    )
                )

                else -> showSnackbarRes(R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun navigateToVoucher(orderId: String, referenceId: String, autoClose: Boolean) {
        // autoClose is passed as created, and the voucher screen gets "Push Notification" as its
        // event category.
        VoucherActivity.createBundle(
            orderId = orderId,
            orderNumber = referenceId,
            created = autoClose,
            eventCategory = "Push Notification"
        ).run {
            navigate(R.id.action_homeFragment_to_voucherActivity, this)
        }
    }

    private fun navigateToCardDetail(cardId: Long?, memberId: String, autoClose: Boolean) {
        val bundle = Bundle().apply {
            putString("card_detail", memberId)
            // A null cardId is stored as 0 under wallet_id.
            putLong("wallet_id", cardId ?: 0)
            putBoolean("is_deep_link", autoClose)
        }
        navigate(R.id.action_homeFragment_to_cardDetailFragment, bundle)
    }

    private fun navigateToTransaction(orderNumber: String, autoClose: Boolean) {
        // Returns without navigating when the fragment is detached from its activity.
        val activity = activity ?: return
        val intent = TrxDetailActivity.createIntent(activity, orderNumber)
        intent.putExtra("is_deep_link", autoClose)
        startActivity(intent)
    }

    private fun navigateToTransactionById(trxId: Long, autoClose: Boolean) {
        val activity = activity ?: return
        val intent = TrxDetailActivity.createIntentById(activity, trxId, false)
        intent.putExtra("is_deep_link", autoClose)
        startActivity(intent)
    }

    private fun navigateToPerkDetail(perkId: Int, cardId: Int, autoClose: Boolean) {
        val bundle = bundleOf(
            "perkId" to perkId,
            "cardId" to cardId,
            "is_deep_link" to autoClose,
        )
        navigate(R.id.action_cardListFragment_to_perkDetailActivity, bundle)
    }

    /* =======================
    *         Utilities
    * ======================= */
    fun refreshHome() {
        (activity?.application as TadaApp).preferences.edit {
            // The flag is cleared before the pagers refresh, so refreshIfForced does not force
            // another refresh on the next view creation.
            putBoolean(PreferenceKeys.FORCE_REFRESH.toString(), false)
        }
        viewModel.refreshPagers()
    }

    private fun showInstabugWelcome() {
        val app = (requireActivity().application as TadaApp)
        val preferences = app.preferences
        // The welcome message fires only when the stored count is exactly 3. Writing 4 stops this
        // method from showing it again, and this method never raises the count itself.
        val count = preferences.getInt(PreferenceKeys.InstabugCount.toString(), 0)
        if (count == 3) {
            Instabug.showWelcomeMessage(WelcomeMessage.State.LIVE)
            preferences.edit {
                putInt(PreferenceKeys.InstabugCount.toString(), 4)
            }
        }
    }

    private fun promptRateApp() {
        val app = (activity?.application as TadaApp)
        val preferences = app.preferences
        // Runs on every resume. With thresholds 3 and 10, for example, the third and tenth counted
        // resumes show the dialog; once count passes the last threshold nothing is stored and
        // prompting stops.
        val count = preferences.getInt(PreferenceKeys.RATE_APP.toString(), 0) + 1
        if (count <= RateThresholds.counts.last().toInt()) {
            RateThresholds.counts.any { count == it.toInt() }.let { promptRateApp ->
                if (promptRateApp) {
                    showRatingDialog()
                }
                preferences.edit {
                    putInt(PreferenceKeys.RATE_APP.toString(), count)
                }
            }
        }
    }

    private fun showRatingDialog() {
        RateAppDialog.newInstance { rating ->
            if (rating >= 5f) {
                openFragmentPlayStore()
            }
        }.show(childFragmentManager, "")
    }

    override fun onBackPressed(): Boolean {
        // With selection mode showing, back clears the selection and is consumed. Otherwise a
        // MainActivity host handles it and it is reported as consumed; any other host gets the
        // interface default.
        return if (binding.lytSelection.visibility == View.VISIBLE) {
            viewModel.clearSelection()
            true
        } else {
            when (val activity = activity) {
                is MainActivity -> activity.handleBackPress().let { true }
                else -> super<OnBackPressedHandler>.onBackPressed()
            }
        }
    }

    companion object {

        /**
         * Request code shared by onAddCardClick and onActivityResult.
         */
        private const val REQUEST_ADD_MEMBERSHIP = 1001

    }
}
