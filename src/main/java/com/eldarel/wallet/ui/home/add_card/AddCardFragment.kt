/*
 * Runs a screen that adds a card either by scanning a code with an embedded ScanFragment or by
 * typing a number into a CardInputView inside a bottom sheet. Scanned digits and typed numbers go
 * to a card detail lookup, referral links to a referral scan, other non-URL text to a receipt QR
 * scan, and URL results open a web screen instead. Each request on the injected ReferralViewModel
 * is observed for the view's lifecycle and handled by its own handle…State method. Referral and
 * receipt results that carry a card number are fed back into submitCardNumber, so the card detail
 * lookup is the last step before the card detail screen opens. Most paths that end without
 * navigating call restartScanning so the camera takes the next code. The camera is attached only
 * once the CAMERA permission is held.
 */
package com.eldarel.wallet.ui.home.add_card

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.eldarel.common.model.network.request.ScanReceiptRequest
import com.eldarel.common.model.network.request.ScanReferralRequest
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.common.model.network.response.ScanReferralCodeResponse
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.CardInputView
import com.eldarel.wallet.datasource.network.model.ErrorResponse
import app.binding.FragmentAddCardFragmentBinding
import app.common.ui.AnalyticsTracker
import app.common.ui.DeepLinkParser
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.onBackPressedFragment
import app.common.ui.show
import app.common.ui.showFragmentSnackbar
import app.common.ui.showFragmentToastRes
import app.common.ui.showReceiptDialog
import app.common.ui.showSnackbarRes
import app.common.ui.toggleKeyboardFor
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import app.wallet.api.Resource
import viewbinding.viewBinding
import referral.ReferralViewModel

class AddCardFragment : BaseFragment(R.layout.fragment_add_card_fragment), EasyPermissions.PermissionCallbacks {

    /**
     * Shared source of all three network requests and of the current user; each call's result is
     * observed separately per request.
     */
    private val cardService: ReferralViewModel by inject()
    /**
     * Null until setupViews runs, which is why every use goes through a safe call.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    /**
     * Lazy so one ScanFragment instance is reused by showScanCamera, the flash toggle and every
     * restartScanning call; onResume touches it even when the camera was never attached, which
     * creates it early.
     */
    private val scanFragment by lazy {
        ScanFragment().apply {
            // Routes each decoded text by shape: an all-digit string is treated as a card number,
            // and anything else is parsed as a deep link. For example "12345" goes to
            // submitCardNumber, a referral link to requestReferralScan, and unrecognised text to
            // requestQrScan as a receipt.
            setScanContentHandler { qrText: String ->
                if (TextUtils.isDigitsOnly(qrText)) {
                    AnalyticsTracker.getInstance().logEvent("scan_card")
                    submitCardNumber(qrText)
                } else {
                    // Referral and register links are handled the same way and both log
                    // "scan_referral"; only URL results leave this screen.
                    when (val result = DeepLinkParser.parseDeepLink(qrText)) {
                        is DeepLinkParser.ParseResult.UrlResult -> {
                            AnalyticsTracker.getInstance().logEvent("scan_web")
                            val bundle = Bundle()
                            bundle.putString("url-web", result.url)
                            this@AddCardFragment.navigate(R.id.action_addCardFragment_to_tadaWebFragment, bundle)
                        }
                        is DeepLinkParser.ParseResult.ReferralResult -> {
                            AnalyticsTracker.getInstance().logEvent("scan_referral")
                            requestReferralScan(result.code)
                        }
                        is DeepLinkParser.ParseResult.RegisterResult -> {
                            AnalyticsTracker.getInstance().logEvent("scan_referral")
                            requestReferralScan(result.code)
                        }
                        else -> {
                            AnalyticsTracker.getInstance().logEvent("scan_invoice")
                            requestQrScan(qrText)
                        }
                    }
                }
                // The handler returns true on every branch, including the ones that only start an
                // asynchronous request.
                return@setScanContentHandler true
            }
        }
    }

    private val bindingDelegate = viewBinding(FragmentAddCardFragmentBinding::bind)
    private val binding: FragmentAddCardFragmentBinding by bindingDelegate

    /**
     * Toggles between two exclusive modes: the action panel is visible while the input is
     * inactive, and hidden while the input is active.
     */
    private fun showActionPanel() {
        binding.cardInputView.showInactiveState()
        binding.clAction.show()
    }

    private fun hideActionPanel() {
        binding.cardInputView.showActiveState()
        binding.clAction.hide()
    }

    /**
     * Must run after the view exists because binding and BottomSheetBehavior.from both need the
     * inflated layout; it starts in action-panel mode to match the collapsed sheet set afterwards
     * in onViewCreated.
     */
    private fun setupViews() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.llBottomSheet)
        showActionPanel()
        binding.run {
            btnBack.setOnClickListener { onBackClick(it) }
            ivFlash.setOnClickListener { onFlashToggle(it) }
            cardInputView.onActionListener = object : CardInputView.CardInputListener {
                override fun onCancel(view: View) {
                    hideKeyboardFor()
                }

                override fun onError(resId: Int) {
                    showFragmentSnackbar(getString(resId))
                }

                // Input activity drives the sheet state, and the sheet callback below then drives
                // the keyboard and panel, so the two listeners form one loop.
                override fun onActiveChanged(active: Boolean) {
                    bottomSheetBehavior?.state = if (active) {
                        BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSubmit(number: String) {
                    AnalyticsTracker.getInstance().logEvent("add_card_input")
                    submitCardNumber(number)
                }
            }
        }

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Only the two settled states change the UI; dragging and settling states are ignored,
            // so the panel and keyboard keep their last mode until the sheet rests.
            override fun onStateChanged(view: View, newState: Int) {
                println("STATE: $newState")
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    toggleKeyboardFor()
                    hideActionPanel()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideKeyboardFor()
                    showActionPanel()
                }
            }

            override fun onSlide(view: View, v: Float) {
            }
        })
    }

    /**
     * Back first closes an expanded sheet instead of leaving the screen; only a second press from
     * the collapsed state pops the fragment.
     */
    private fun onBackClick(view: View) {
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            showActionPanel()
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            onBackPressedFragment()
        }
    }

    private fun onFlashToggle(view: View) {
        with(binding) {
            // toggleFlash reports the new flash state, and the icon is set from that return value,
            // not from a local flag.
            if (scanFragment.toggleFlash()) {
                ivFlash.setImageResource(R.drawable.ic_flash_on)
            } else {
                ivFlash.setImageResource(R.drawable.ic_flash_off)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the scan label below the status bar by turning the top system inset into a top
        // margin, then consumes the insets so they are not applied again further down.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById<TextView>(R.id.tvLabelScan)) { v, insets ->
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = insets.systemWindowInsetTop
            v.layoutParams = params
            insets.consumeSystemWindowInsets()
        }
        setupViews()

        // Starts collapsed so the screen opens in scan mode with the action panel shown.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        // Without the permission the camera fragment is not attached here; it is attached later
        // from onPermissionsGranted or onActivityResult.
        if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            val content = getString(R.string.permission_title_camera) + "\n" + getString(R.string.permission_desc_camera)
            // 2 is the request code of the camera permission request
            EasyPermissions.requestPermissions(this, content, 2, *CAMERA_PERMISSIONS)
        } else {
            showScanCamera()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen opened in onPermissionsDenied is detected by its
        // request code, and the camera is attached only if the permission was really granted
        // there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE &&
            EasyPermissions.hasPermissions(requireContext(), *CAMERA_PERMISSIONS)
        ) {
            showScanCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which in turn calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.getInstance().logScreen(screenName = "Add Card")
    }

    override fun onResume() {
        super.onResume()
        // Resumes decoding each time the screen comes back, for example after returning from the
        // web or card detail screen.
        scanFragment.restartScanning()
    }

    private fun showScanCamera() {
        // Uses replace, so calling this more than once keeps a single camera fragment in
        // lyScanCamera.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.lyScanCamera, scanFragment)
            .commit()
    }

    private fun navigateToCardDetail(response: CardDetailResponse) {
        val bundle = Bundle()
        // Only the card number is passed on; the detail screen receives it under the "card_detail"
        // key.
        bundle.putString("card_detail", response.card.cardNumber)
        navigate(R.id.action_addCardFragment_to_navigation_card_detail, bundle)
    }

    private fun submitCardNumber(number: String) {
        // Only card numbers containing the configured card code are accepted
        if ("2977".isNotEmpty()) {
            // A number such as "1234297700" passes and is looked up, while "12345678" shows the
            // not-found toast and rearms the scanner without any network call.
            if (!number.contains("2977")) {
                showFragmentToastRes(R.string.message_card_not_found)
                scanFragment.restartScanning()
                return
            }
        }

        // Every call starts a new request and observer, so repeated submissions each get their own
        // state stream.
        cardService
            .fetchCardDetail(number)
            .observe(viewLifecycleOwner) { handleCardDetailState(it) }
    }

    /**
     * The loader is shown only while loading and dismissed on every other state, including success
     * and error.
     */
    private fun handleCardDetailState(resource: Resource<CardDetailResponse>) {
        if (resource is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        when (resource) {
            is Resource.ErrorState -> {
                handleFragmentErrorState(resource)
                scanFragment.restartScanning()
            }
            is Resource.ResourceSuccess -> {
                // The checks run in order: a suspended card, then an expired card, then ownership;
                // the first match wins, so a suspended card is rejected even when it is the user's
                // own card.
                resource.data.run {
                    lifecycleScope.launch {
                        // Fetched inside a coroutine because getCurrentUser suspends; the
                        // comparison below needs it before choosing a branch.
                        val currentUser = cardService.getCurrentUser()
                        if (card.status.equals("suspended", ignoreCase = true)) {
                            showSnackbarRes(R.string.message_card_suspended)
                            scanFragment.restartScanning()
                        } else if (card.isExpired) {
                            showSnackbarRes(R.string.message_card_expired)
                            scanFragment.restartScanning()
                        } else if (this@run.user == null) {
                            navigateToCardDetail(this@run)
                            return@launch
                        } else if (this@run.user?.phoneNumber.equals(currentUser?.phone, true).not()) {
                            showSnackbarRes(R.string.message_card_associated)
                            scanFragment.restartScanning()
                        } else if (this@run.user?.phoneNumber.equals(currentUser?.phone, true)) {
                            navigateToCardDetail(this@run)
                        }
                    }
                }
            }
            else -> { /* do nothing */
            }
        }
    }

    private fun requestQrScan(content: String) {
        cardService
            .scanQr(ScanReceiptRequest(content, null))
            .observe(viewLifecycleOwner) { handleQrScanState(it) }
    }

    /**
     * Success hands the response to handleQrScanResult; an error shows a dialog and restarts
     * scanning; other states only update the loader.
     */
    private fun handleQrScanState(resource: Resource<QrScanResponseV1>) {
        if (resource is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        if (resource is Resource.ResourceSuccess) {
            handleQrScanResult(resource.data)
        } else if (resource is Resource.ErrorState) {
            // The lambda builds the dialog text from the server's message, or uses the generic
            // error string when the response or its message is null.
            handleFragmentErrorState(resource) { response: ErrorResponse? ->
                val message = response?.message
                    ?: resources.getString(R.string.something_went_wrong)
                showErrorDialog(message)
            }
            scanFragment.restartScanning()
        }
    }

    private fun requestReferralScan(code: String) {
        cardService
            .scanReferralCode(ScanReferralRequest(code))
            .observe(viewLifecycleOwner) { handleReferralState(it) }
    }

    private fun handleReferralState(resource: Resource<ScanReferralCodeResponse>) {
        if (resource is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        // success is compared with true, so a null flag is handled like false and falls through to
        // the last branch, which only restarts scanning.
        if (resource is Resource.ResourceSuccess && resource.data.run { success == true }) {
            resource.data.run {
                val cardNumber = card?.cardNumber
                // A blank or missing card number counts as no card and just rearms the scanner
                // instead of calling submitCardNumber.
                if (!cardNumber.isNullOrBlank()) {
                    submitCardNumber(cardNumber)
                } else {
                    scanFragment.restartScanning()
                }
            }
        } else if (resource is Resource.ErrorState) {
            handleFragmentErrorState(resource)
            scanFragment.restartScanning()
        } else if (resource is Resource.ResourceSuccess) {
            scanFragment.restartScanning()
        }
    }

    /**
     * Scanning resumes only after the user confirms the dialog, so the camera does not pick up a
     * new code while the error is shown.
     */
    private fun showErrorDialog(message: String) {
        showReceiptDialog(
            isError = true,
            message = message,
            positiveAction = {
                scanFragment.restartScanning()
            }
        )
    }

    /**
     * A receipt scan succeeds only if it returns a card number; that number is then sent through
     * submitCardNumber, which applies the same prefix check and card detail lookup as a typed
     * number.
     */
    private fun handleQrScanResult(qrScan: QrScanResponseV1) {
        val cardNumber = qrScan.card?.cardNumber
        if (cardNumber.isNullOrBlank()) {
            showFragmentToastRes(R.string.something_went_wrong)
            scanFragment.restartScanning()
            return
        } else {
            // The lookup waits for the user to confirm the receipt dialog; declining leaves the
            // scanner paused.
            showReceiptDialog(
                isError = false,
                response = qrScan,
                positiveAction = { submitCardNumber(cardNumber) }
            )
        }
    }

    /**
     * A permanent denial opens the app settings dialog, whose result returns through
     * onActivityResult; an ordinary denial leaves the screen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(this).build().show()
        } else {
            onBackPressedFragment()
        }
    }

    /**
     * The granted permissions list is not checked, because the only request made here asks for the
     * camera alone.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        showScanCamera()
    }

    companion object {
        /**
         * Shared by the initial request and the recheck after returning from settings, so both
         * check the same permission set.
         */
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }
}
