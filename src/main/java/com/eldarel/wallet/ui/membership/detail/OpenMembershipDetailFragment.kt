/*
 * Shows the detail of an open membership program. The view model is built from the fragment's
 * arguments, which the companion functions create, and the fragment asks it to load the detail. A
 * shimmer covers the content until both the detail and the landing image have finished loading.
 * The fragment then fills the header, the subscription prices and the bottom action button. A
 * nested NavHostFragment switches between a content destination and a form destination, and a
 * destination listener added after the detail arrives decides what the bottom bar shows for each
 * one.
 */
package com.eldarel.wallet.ui.membership.detail

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import app.binding.FragmentDetailOpenMembershipBinding
import app.wallet.api.Resource
import viewbinding.viewBinding
import livedata.combineWith
import model.OpenMembershipArgs
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership
import app.common.ui.AnalyticsTracker
import app.common.ui.formatHtml
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.requestInsetsWhenAttached
import app.common.ui.show

class OpenMembershipDetailFragment :
    BaseFragment(R.layout.fragment_detail_open_membership) {
    /**
     * The factory hands the whole argument bundle to DetailViewModel, so the arguments must
     * already be set when the view model is first used; that first use is the loadDetail call in
     * onViewCreated.
     */
    val viewModel: DetailViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                DetailViewModel(requireArguments()) as T
        }
    }
    private val binding: FragmentDetailOpenMembershipBinding by viewBinding(FragmentDetailOpenMembershipBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)

            // Collapsing Toolbar Handler
            appBarLayout.setOnApplyWindowInsetsListener { _, windowInsets ->
                val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
                // The toolbar is pushed down by the top system window inset, so the app bar can
                // sit under the status bar while the toolbar's content stays below it.
                params.topMargin = windowInsets.systemWindowInsetTop
                toolbar.layoutParams = params

                // The returned insets have their system window part consumed, so the same top
                // inset is not applied a second time further down.
                windowInsets.consumeSystemWindowInsets()
            }

            appBarLayout.requestInsetsWhenAttached()

            // AppBarLayout reports an offset of 0 when fully expanded, and the offset grows more
            // negative as the bar collapses. The bar counts as revealed once its visible height
            // drops below twice the collapsing toolbar's minimum height. For example, with height
            // 600, minimum 112 and offset -400, the visible height is 200, which is less than 224,
            // so the bar is revealed.
            appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
                val isRevealed =
                    (collapsingToolbar.height + verticalOffset) < (ViewCompat.getMinimumHeight(collapsingToolbar) * 2)

                if (isRevealed) toolbarTitle.show() else toolbarTitle.hide()

                val iconSrc =
                    if (isRevealed) R.drawable.ic_24_chevron_left_app_bar_foreground
                    else R.drawable.ic_chevron_left_white_24dp

                // When the bar is collapsed, the back button loses its background and uses the app
                // bar chevron. When it is expanded, it shows the white chevron on a dark circle.
                if (isRevealed) btnBack.background =
                    null
                else btnBack.background =
                    resources.getDrawable(R.drawable.circle_dark_50op, null)

                btnBack.setImageDrawable(resources.getDrawable(iconSrc, null))
            }

            // Back Click Listener
            btnBack.setOnClickListener {
                // The controller comes from the button's own view hierarchy, not from the nested
                // navHost below. The controller pops only when its current destination is
                // openMembershipHomeFragment; in every other case the activity is finished.
                val controller = Navigation.findNavController(it)
                val currentDest = controller.currentBackStackEntry?.destination?.id

                if (currentDest == R.id.openMembershipHomeFragment) {
                    controller.popBackStack()
                } else {
                    activity?.finish()
                }
            }

            // This inner controller drives the content and form destinations that are used later
            // in this method.
            val navHost = childFragmentManager.findFragmentById(R.id.fragmentContent) as NavHostFragment
            val navController = navHost.navController

            // Bundle.getBoolean returns false when the key is missing, so arguments made by
            // ArgsWithId never jump to the form.
            if (requireArguments().getBoolean("arg-from")) {
                navController.navigateIfNotCurrent(R.id.action_detailContentFragment_to_detailFormFragment)
            }

            // Content stays hidden behind the shimmer until the combined loading state below first
            // reports false.
            shimmer.show()
            coordinatorLayout.hide()

            shimmer.startShimmerAnimation()

            viewModel.loadDetail()

            val isImageLoading = MutableLiveData<Boolean>()
            // isImageLoading starts with no value, so the lambda yields null until a detail result
            // has set it. The observer ignores null, which keeps the shimmer running. After that,
            // the shimmer shows while either the detail or the image is still loading. For
            // example, detail false and image true gives true, so the shimmer stays.
            viewModel.detailStatusLoading.combineWith(isImageLoading) { f, s -> if (f == null || s == null) null else (f || s) }
                .observe(viewLifecycleOwner) {
                    if (it == null) return@observe

                    if (it) {
                        shimmer.show()
                        coordinatorLayout.hide()

                        shimmer.startShimmerAnimation()
                    } else {
                        shimmer.stopShimmerAnimation()
                        coordinatorLayout.show()

                        shimmer.hide()
                    }
                }

            viewModel.detailResult.observe(viewLifecycleOwner) {
                if (it == null) return@observe

                this@OpenMembershipDetailFragment.handleFragmentGenericState(it)

                if (it is Resource.ResourceSuccess) {
                    val response = it.data

                    // The image flag is set to true before Glide starts. Both listener callbacks
                    // reset it to false. Returning false from them lets Glide update the view as
                    // usual. When there is no URL, the run block hides the image and clears the
                    // flag at once, so the shimmer can end.
                    response.landingPage?.imageUrl?.also { page ->
                        ivLandingPage.show()

                        isImageLoading.value = true
                        // The screen width in pixels is used for both dimensions in override, so
                        // Glide loads a square image at screen width before centerCrop fills the
                        // view.
                        val displayMetrics = DisplayMetrics()
                        requireActivity().windowManager?.defaultDisplay?.getMetrics(
                            displayMetrics
                        )
                        val width = displayMetrics.widthPixels

                        Glide.with(root.context)
                            .load(page)
                            .override(width, width)
                            .placeholder(R.drawable.no_image_default)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    isImageLoading.value = false
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    isImageLoading.value = false
                                    return false
                                }
                            })
                            .centerCrop()
                            .into(ivLandingPage)
                    } ?: kotlin.run {
                        ivLandingPage.hide()
                        isImageLoading.value = false
                    }

                    toolbarTitle.text = response.merchant

                    // A null subscription or a null id counts as 0, so only a positive id means
                    // the program has a subscription.
                    val hasSubscription = (response.subscription
                        ?.id ?: 0) > 0

                    // NavController calls a newly added listener right away with the current
                    // destination, and again on each later change. This means the bottom bar is
                    // set up as soon as the detail arrives.
                    navController.addOnDestinationChangedListener { _, destination, _ ->
                        val status = response.status

                        // On the content destination, status "open" offers the form, and its label
                        // depends on the subscription. "pending" hides the bar. Any other status,
                        // including null, gets the blue Open button and the already-have-card
                        // notice. That click goes to card detail only when cardInfo is present,
                        // with the wallet_id defaulting to 0. The form destination always hides
                        // the bar, and other destinations leave it unchanged.
                        when (destination.id) {
                            R.id.detailContentFragment -> {
                                when {
                                    status == "open" -> {
                                        flBottom.show()

                                        if (hasSubscription) {
                                            btnAction.setText(R.string.button_buy_now)
                                        } else {
                                            btnAction.setText(R.string.button_get_card)
                                        }

                                        btnAction.setOnClickListener { navController.navigateIfNotCurrent(R.id.action_detailContentFragment_to_detailFormFragment) }
                                    }

                                    status == "pending" -> {
                                        flBottom.hide()
                                    }

                                    else -> {
                                        flBottom.show()

                                        btnAction.setOnClickListener {
                                            response.cardInfo?.also { card ->
                                                navigate(
                                                    R.id.action_detailOpenMembershipFragment_to_navigation_card_detail,
                                                    bundleOf(
                                                        "card_detail" to card.cardDetail,
                                                        "wallet_id" to (card.walletId ?: 0L)
                                                    )
                                                )
                                            }
                                        }
                                        btnAction.setText(R.string.button_open)
                                        btnAction.setBackgroundColor(
                                            ContextCompat.getColor(
                                                root.context,
                                                R.color.button_blue
                                            )
                                        )

                                        tvInfoAlreadyHaveCard.show()
                                    }
                                }
                            }

                            R.id.detailFormFragment -> {
                                flBottom.hide()
                            }
                        }
                    }

                    // The subscription block is hidden first and shown only when a subscription is
                    // present. Inside it, a null or blank field hides its own view.
                    clSubscription.hide()

                    response.subscription?.also { subscription ->
                        clSubscription.show()

                        subscription.originalPrice?.also { price ->
                            if (price.isBlank()) {
                                tvRealPrice.hide()
                                return@also
                            }
                            tvRealPrice.show()
                            // dropLastWhile removes trailing empty pieces, so "Rp50.000/month"
                            // gives ["Rp50.000", "month"]. formatHtml then receives the full text
                            // plus the part before the first slash, "Rp50.000".
                            val priceSplit = price.split("/".toRegex()).dropLastWhile { part -> part.isEmpty() }

                            tvRealPrice.text =
                                formatHtml(price, priceSplit.toTypedArray()[0])
                            // The strike-through is added on top of the existing paint flags,
                            // which marks this as the original price shown next to tvPrice.
                            tvRealPrice.paintFlags =
                                tvRealPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        } ?: tvRealPrice.hide()

                        subscription.priceText?.also { price ->
                            if (price.isBlank()) {
                                tvPrice.hide()
                                return@also
                            }
                            tvPrice.show()
                            // The same split as for the original price is used here, but without
                            // the strike-through.
                            val priceSplit = price.split("/".toRegex()).dropLastWhile { part -> part.isEmpty() }

                            tvPrice.text = formatHtml(price, priceSplit.toTypedArray()[0])
                        } ?: tvPrice.hide()

                        subscription.benefit?.also { benefit ->
                            if (benefit.isBlank()) {
                                tvBenefit.hide()
                                return@also
                            }
                            tvBenefit.show()
                            tvBenefit.text = benefit
                        } ?: tvBenefit.hide()
                    }

                    // Each success result logs the screen once. The lazy block is read with .value
                    // right away, so the bundle is built at this point. subscription is sent as 1
                    // or 0 from hasSubscription.
                    AnalyticsTracker.getInstance().logScreen(
                        screenName = "Membership Detail",
                        params = lazy {
                            bundleOf(
                                "program_name" to response.programName,
                                "merchant" to response.merchant,
                                "subscription" to if (hasSubscription) 1 else 0
                            )
                        }.value
                    )
                }
            }
        }
    }

    /**
     * ArgsWithId puts only "arg-id". ArgsWithOpenMembership puts the membership args together with
     * the "arg-from" flag that onViewCreated reads to open the form at once.
     */
    companion object {
        @Suppress("FunctionName")
        fun ArgsWithId(id: Int) =
            bundleOf("arg-id" to id)

        @Suppress("FunctionName")
        fun ArgsWithOpenMembership(openmembership: OpenMembershipArgs, openForm: Boolean) =
            bundleOf("arg-openmembership" to openmembership, "arg-from" to openForm)

        /** A search result's membership; openForm opens its form at once. */
        fun createArguments(item: OpenMembership, openForm: Boolean) =
            ArgsWithOpenMembership(OpenMembershipArgs(item.id, item.iconUrl, item.isLocked), openForm)
    }
}
