/*
 * Shows the detail screen for one referral perk. The screen has an image, a title, an expiry date,
 * a referral link with a copy button, an optional description dialog, share buttons and an
 * optional child fragment for SMS referrals. Arguments packed by createArgs are read back into
 * ReferralDetailViewModel. Its referral and referralCount streams drive bindReferral and
 * bindSummary once the view exists. Each share action logs an analytics event with a sanitized
 * bundle from the view model, then sends the referral's share text with ACTION_SEND, either to one
 * fixed app package or through a system chooser.
 */
package com.eldarel.wallet.ui.home.detail.referral

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.eldarel.common.model.app.Referral
import com.eldarel.common.model.network.request.ReferralCountResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentPerksReferralBinding
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils.formatDate
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.lazyViewModel
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.showDownloadDialogFromFragment
import app.common.ui.showFragmentToastRes
import app.wallet.api.Resource
import perks.DescriptionDialog
import perks.ReferralDetailViewModel
import referral.phone.EditTextPhoneFragment
import app.deeplink.TextFormatter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import viewbinding.viewBinding

class ReferralDetailFragment : BaseFragment(R.layout.fragment_perks_referral) {
  companion object {
    /**
     * Builds the arguments this fragment expects. The keys must match the ones read in the view
     * model factory below. The referral is required, because it is read with !!, while the link
     * and SMS perks default to null.
     */
    fun createArgs(
      referral: Referral,
      referralLink: PerkResponse? = null,
      referralSMS: PerkResponse? = null
    ) = bundleOf(
      "referral" to referral,
      "referral_link" to referralLink,
      "referral_sms" to referralSMS
    )
  }

  /**
   * Bound to the fragment's view, so it is only usable between onViewCreated and view destruction.
   */
  private val binding: FragmentPerksReferralBinding by viewBinding(FragmentPerksReferralBinding::bind)
  /**
   * Created on first access, which happens in onViewCreated. It copies the arguments under
   * "arg_"-prefixed keys. A missing "referral" argument throws a NullPointerException at that
   * point.
   */
  private val args: ReferralDetailViewModel by lazyViewModel {
    ReferralDetailViewModel(
      bundleOf(
        "arg_referral" to requireArguments().getParcelable<Parcelable>("referral")!!,
        "arg_referral_link" to requireArguments().getParcelable<Parcelable>("referral_link"),
        "arg_referral_sms" to requireArguments().getParcelable<Parcelable>("referral_sms")
      )
    )
  }
  /**
   * Computed once, on the first share click, and then reused by every later share event.
   */
  private val argsBundle: Bundle by lazy {
    AnalyticsTracker.Params.sanitize(args.bundle())
  }

  override fun onStart() {
    super.onStart()
    // Runs on every onStart, so coming back from a share target app logs the screen again.
    AnalyticsTracker.getInstance().logScreen(screenName = "Referral Perks")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val binding = this.binding
    super.onViewCreated(view, savedInstanceState)

    // Pads the root's top by the system window inset so content is not drawn under the status bar.
    ViewCompat.setOnApplyWindowInsetsListener(binding.lytRoot) { v, insets ->
      applyWindowInsets(v, insets)
    }

    binding.btnBack.setOnClickListener { onBackClicked(it) }
    binding.tvMore.setOnClickListener { scrollByStep(it) }

    // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and rebind when
    // it is recreated.
    args.referral.observe(viewLifecycleOwner) {
      bindReferral(it)
    }

    args.referralCount.observe(viewLifecycleOwner) {
      bindSummary(it)
    }
    // Asks for an insets pass so the listener above runs for this freshly created view.
    ViewCompat.requestApplyInsets(view)
  }

  private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    v.updatePadding(top = insets.systemWindowInsetTop)
    // Consuming the insets keeps child views from applying the same top inset a second time.
    return insets.consumeSystemWindowInsets()
  }

  private fun onBackClicked(view: View) {
    activity?.onBackPressed()
  }

  private fun bindReferral(referral: Referral?) {
    // A null referral leaves the views as inflated, with no listeners set.
    if (referral == null) return

    // A null or blank URL falls back to the placeholder drawable. Both cases use the full disk
    // cache strategy.
    referral.imageUrl.let {
      if (!it.isNullOrBlank()) {
        Glide.with(this)
          .load(it)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(binding.ivReferral)
      } else {
        Glide.with(this)
          .load(R.drawable.no_image_default)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(binding.ivReferral)
      }
    }

    binding.tvTitle.text = referral.title

    // formatDate is only called when there is an expiry date. The label is the expired_on string,
    // a space, then the date; without a date the row is hidden.
    val expiryDateFormatted = referral.expiryDate?.let { formatDate(it) }
    if (expiryDateFormatted != null) {
      binding.tvExpiredDate.show()
      binding.tvExpiredDate.text = String.format(
        resources.getString(R.string.expired_on) + " %s",
        expiryDateFormatted
      )
    } else {
      binding.tvExpiredDate.hide()
    }

    // The link row and the dashed separator are shown or hidden together. The copy button captures
    // this link string.
    referral.referralLink.let {
      if (!it.isNullOrBlank()) {
        binding.llReferralLink.show()
        binding.dashedSMS.show()
        binding.tvReferralLink.text = it
        binding.btnCopy.setOnClickListener { v->
          copyReferralLink(it,v)
        }
      } else {
        binding.llReferralLink.hide()
        binding.dashedSMS.hide()
      }
    }

    // The description button only appears for non-blank text, and its dialog shows exactly that
    // text.
    referral.description.let {
      if (it.isNullOrBlank()) {
        binding.btnDescription.hide()
      } else {
        binding.btnDescription.show()
        binding.btnDescription.setOnClickListener { v->showDescription(it,v) }
      }
    }

    binding.btnShareWhatsApp.setOnClickListener{v->shareWhatsAppClick(referral,v)}
    binding.btnShareFacebook.setOnClickListener {v-> shareFacebookClick(referral,v)}
    binding.btnShareLine.setOnClickListener {v-> shareLineClick(referral,v)}
    binding.btnShareMore.setOnClickListener {v-> shareMoreClick(referral,v) }

    binding.btnHowItWorks.setOnClickListener { v->
      openOnBoarding(referral,v)
    }

    binding.btnHistory.setOnClickListener { v->
      openHistory(referral,v)
    }

    // Deferred until after layout, so canScrollVertically sees the measured content height.
    binding.scrollView.post {
      updateScrollButtons()
    }
    // The SMS container is shown only when the referral has an SMS part.
    if (referral.sms != null) {
      binding.llReferralSMS.show()
      val fragmentTag = EditTextPhoneFragment::class.simpleName
      val existingFragment = childFragmentManager.findFragmentByTag(fragmentTag)
      // The tag lookup stops a second EditTextPhoneFragment from being added when the referral is
      // emitted again or after child fragments are restored.
      if (existingFragment == null || !existingFragment.isAdded) {
        val fragment = EditTextPhoneFragment.newInstance(referral)
        // commit is asynchronous, so the child's view is not yet in the container when the
        // trimming loop below runs.
        childFragmentManager.beginTransaction()
          .setCustomAnimations(
            R.animator.anim_for_child,
            0,
            0,
            0
          )
          .add(binding.llReferralSMS.id, fragment, fragmentTag)
          .commit()
      }
      // Keep only the first three children of the SMS container
      while (binding.llReferralSMS.childCount > 3) {
        // Removes from the end until three children remain. With 5 children, the views at index 4
        // and then index 3 are removed.
        binding.llReferralSMS.removeViewAt(binding.llReferralSMS.childCount - 1)
      }
    } else {
      binding.llReferralSMS.hide()
    }
  }

  private fun openHistory(referral: Referral, v: View) {
    navigate(R.id.action_referralDetailFragment_to_historyReferralFragment, bundleOf("referral_model" to referral))
  }

  private fun updateScrollButtons() {
    // Checks whether the content can scroll in either direction.
    if (binding.scrollView.canScrollVertically(1) || binding.scrollView.canScrollVertically(-1)) {
      binding.tvMore.show()
      binding.btnHowItWorks.show()
      // Both views stay visible only while the scroll offset is below 100. For example, scrollY 40
      // keeps them shown and 150 hides them. Each call to bindReferral replaces this listener.
      binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
        binding.tvMore.visibility = if (scrollY < 100) View.VISIBLE else View.GONE
        binding.btnHowItWorks.visibility = if (scrollY >= 100) View.GONE else View.VISIBLE
      })
    } else {
      // Content that fits the screen never scrolls, so the "more" hint is hidden while the
      // how-it-works button stays.
      binding.btnHowItWorks.show()
      binding.tvMore.hide()
    }
  }

  private fun copyReferralLink(data: String,view: View) {
    val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
    // The link is used as both the clip label and the clip text.
    val clip = ClipData.newPlainText(data, data)
    clipboard?.setPrimaryClip(clip)
    showFragmentToastRes(R.string.message_referral_copied)
  }

  private fun showDescription(text: String,v : View) {
    // Shown through childFragmentManager under the tag "DESC", so it is tied to this fragment's
    // lifecycle.
    DescriptionDialog
      .newInstance(resources.getString(R.string.label_referral_description), text)
      .show(childFragmentManager, "DESC")
  }

  /**
   * Each click handler forwards to the matching share method, which does the null check and
   * analytics.
   */
  private fun shareWhatsAppClick(referral: Referral?,v : View) {
    shareWhatsApp(referral)
  }

  private fun shareFacebookClick(referral: Referral?,v : View) {
    shareFacebook(referral)
  }

  private fun shareLineClick(referral: Referral?,v : View) {
    shareLine(referral)
  }

  private fun shareMoreClick(referral: Referral?,v : View) {
    shareGeneric(referral)
  }

  private fun openOnBoarding(referral: Referral, v: View) {
    navigate(R.id.action_referralDetailFragment_to_referralOnBoardingFragment, bundleOf("referral_model" to referral))
  }

  private fun bindSummary(networkResult: Resource<*>?) {
    // A null state hides the summary container, and any non-null state shows it.
    binding.lytSummaryContainer.setVisibility(if (networkResult == null) View.GONE else View.VISIBLE)
    if (networkResult is Resource.ResourceSuccess<*>) {
      // Assumes success data is a ReferralCountResponse. Any other type throws a
      // ClassCastException.
      val summary = networkResult.data as ReferralCountResponse
      binding.lytReferralSummary.ntPending.setNumber(TextFormatter.formatCount(summary.pending))
      binding.lytReferralSummary.ntRegistered.setNumber(TextFormatter.formatCount(summary.registered))
      binding.lytReferralSummary.ntPurchase.setNumber(TextFormatter.formatCount(summary.purchase))
    } else {
      // Loading and error states are passed to the generic handler, which is shared with other
      // fragments.
      handleFragmentGenericState(networkResult!!)
    }

    // While loading, the shimmer runs and the numbers are made invisible. Any other state stops
    // the shimmer and shows the numbers again.
    if (networkResult is Resource.Loading) {
      binding.lytReferralSummary.shimmer.startShimmer()
      binding.lytReferralSummary.ntPending.tvNumber.makeInvisible()
      binding.lytReferralSummary.ntRegistered.tvNumber.makeInvisible()
      binding.lytReferralSummary.ntPurchase.tvNumber.makeInvisible()
    } else {
      binding.lytReferralSummary.shimmer.stopShimmer()
      binding.lytReferralSummary.ntPending.tvNumber.show()
      binding.lytReferralSummary.ntRegistered.tvNumber.show()
      binding.lytReferralSummary.ntPurchase.tvNumber.show()

    }
  }

  /**
   * Scrolls the scroll view by a page when the "more" hint is tapped.
   */
  private fun scrollByStep(v: View) {
    binding.scrollView.pageScroll(
      130
    )
  }

  private fun shareFacebook(referral: Referral?) {
    if (referral != null) {
      AnalyticsTracker.getInstance().logEvent("refer_facebook", argsBundle)
      val sendIntent = Intent()
      sendIntent.action = Intent.ACTION_SEND
      sendIntent.putExtra(Intent.EXTRA_TEXT, referral.shareText)
      sendIntent.type = "text/plain"
      // setPackage limits the intent to one app. If that app is not installed, startActivity
      // throws ActivityNotFoundException.
      sendIntent.setPackage("com.facebook.katana")
      try {
        startActivity(sendIntent)
      } catch (ex: ActivityNotFoundException) {
        // Offers to download the missing app, passing its display name and package.
        showDownloadDialogFromFragment("Facebook", "com.facebook.katana")
      }
    }
  }

  private fun shareGeneric(referral: Referral?) {
    // Sharing only goes ahead when there is share text, and the chooser lets the user pick any app
    // that accepts text/plain.
    if (referral?.shareText != null) {
      AnalyticsTracker.getInstance().logEvent("refer_more", this.argsBundle
      )
      val message = referral.shareText
      val share = Intent(Intent.ACTION_SEND)
      share.type = "text/plain"
      share.putExtra(Intent.EXTRA_TEXT, message)
      // The chooser title comes from the share_referral_link string.
      startActivity(Intent.createChooser(share, getString(R.string.share_referral_link)))
    }
  }

  private fun shareLine(referral: Referral?) {
    if (referral != null) {
      AnalyticsTracker.getInstance().logEvent("refer_line", argsBundle)
      val sendIntent = Intent()
      sendIntent.action = Intent.ACTION_SEND
      sendIntent.putExtra(Intent.EXTRA_TEXT, referral.shareText)
      sendIntent.type = "text/plain"
      // Same flow as shareFacebook, but logs a different event and targets a different package.
      sendIntent.setPackage("jp.naver.line.android")
      try {
        startActivity(sendIntent)
      } catch (ex: ActivityNotFoundException) {
        showDownloadDialogFromFragment("Line", "jp.naver.line.android")
      }
    }
  }

  private fun shareWhatsApp(referral: Referral?) {
    if (referral != null) {
      AnalyticsTracker.getInstance().logEvent("refer_whatsapp", argsBundle)
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = "text/plain"
      // Same targeted-share flow, with the package set before the text extra.
      shareIntent.setPackage("com.whatsapp")
      shareIntent.putExtra(Intent.EXTRA_TEXT, referral.shareText)
      try {
        startActivity(shareIntent)
      } catch (ex: ActivityNotFoundException) {
        showDownloadDialogFromFragment("Whatsapp", "com.whatsapp")
      }
    }
  }
}
