/*
 * Runs a receipt-code claim screen where a child ScanFragment reads codes from the camera and a
 * text field takes typed codes, and both paths go through submitQrCode to the view model. The view
 * model reports Resource states to a callback. An error with a message goes to handleScanResult,
 * which either starts a lock countdown with LockCountDownTimer or shows a dialog from
 * showReceiptDialog. A success shows a dialog and then leaves the screen. The scanner is attached
 * only once camera permission is held, and the EasyPermissions callbacks and the settings-screen
 * result lead back to showScanner or checkCameraPermission.
 */
package com.eldarel.wallet.ui.home.detail.scan.receipt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentScanReceiptBinding
import app.dialogs.ConfirmationDialogFragment
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import app.wallet.api.Resource
import app.common.ui.AmountFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.onBackPressedFragment
import app.common.ui.shareWhatsApp
import app.common.ui.show
import viewbinding.viewBinding
import app.receipt.ScanReceiptViewModel
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import java.util.Locale

class ScanReceiptFragment : BaseFragment(R.layout.fragment_scan_receipt), EasyPermissions.PermissionCallbacks {

    private val viewModel by viewModels<ScanReceiptViewModel>()

    /**
     * The fragment is created lazily and this one instance is reused by showScanner,
     * onFlashToggled and restartScanning. Each camera-decoded value is submitted as a PlainValue,
     * while typed codes are sent as EncodedValue.
     */
    private val scanFragment by lazy {
        ScanFragment().apply {
            setScanContentHandler { code ->
                submitQrCode(ScanReceiptViewModel.ScanInput.PlainValue(code))
                true
            }
        }
    }

    private val binding by viewBinding(FragmentScanReceiptBinding::bind)

    /**
     * This is set only in handleScanResult when a lock message arrives, and it is kept so
     * onDestroy can cancel the countdown.
     */
    private var lockTimer: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.getInstance().logScreen(screenName = "Scan to Earn")

        setupListeners()
        checkCameraPermission()
        setupKeyboardListener()
    }

    private fun setupKeyboardListener() {
        binding.apply {
            // The bCloseBottom button is visible only while the keyboard is open, and clicking it
            // just hides the keyboard.
            setKeyboardVisibilityListener { visible ->
                if (visible) {
                    bCloseBottom.show()
                } else {
                    bCloseBottom.hide()
                }
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            bCloseBottom.setOnClickListener { onBackClicked(it) }
            closeFab.setOnClickListener { onActivityBackClicked(it) }
            flashFab.setOnClickListener { onFlashToggled(it) }
            // The claim button starts disabled, and the watcher below enables it only for
            // non-blank text, so an input of "  " keeps it off.
            claimButton.isEnabled = false
            etInputCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    claimButton.isEnabled = !editable?.toString().isNullOrBlank()
                }

            })
            claimButton.setOnClickListener { onSubmitCodeClicked(it) }
            helpIcon.setOnClickListener { onHelpClicked(it) }
            expandButton.setOnClickListener { onExpandToggleClicked(it) }
            // The expansion value reported here drives the arrow rotation in onExpansionUpdated.
            contactUsLayout.setOnExpansionUpdateListener { percentage, _ ->
                onExpansionUpdated(percentage)
            }
        }
    }

    private fun onBackClicked(view: View) {
        hideKeyboardFor()
    }

    private fun onActivityBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onFlashToggled(view: View) {
        binding.apply {
            // The boolean returned by toggleFlash picks the icon: true shows the flash-on
            // drawable, and false shows the flash-off one.
            if (scanFragment.toggleFlash()) {
                flashFab.setImageResource(R.drawable.ic_flash_on)
            } else {
                flashFab.setImageResource(R.drawable.ic_flash_off)
            }
        }
    }

    private fun onSubmitCodeClicked(view: View) {
        val code = binding.etInputCode.text?.toString()

        // This repeats the watcher's blank check, so a click can never submit empty or
        // whitespace-only input.
        if (code.isNullOrBlank()) return

        submitQrCode(ScanReceiptViewModel.ScanInput.EncodedValue(code))
    }

    private fun onHelpClicked(view: View) {
        navigate(
            R.id.action_scanReceipt_to_helpclaimRewardBottomSheet,
            WebContentBottomSheet.createArguments(getString(R.string.desc_help_claim_reward), getString(R.string.label_help_claim_reward))
        )
    }

    private fun onExpandToggleClicked(view: View) {
        if (binding.contactUsLayout.isExpanded()) {
            binding.contactUsLayout.collapse()
        } else {
            binding.contactUsLayout.expand()
        }
    }

    private fun onExpansionUpdated(percentage: Float) {
        binding.apply {
            // The arrow rotation is proportional to expansion: a value of 0.5 gives -90 degrees
            // and 1 gives -180, which flips the arrow fully.
            expandButton.rotation = -180 * percentage
        }
    }

    private fun showScanner() {
        childFragmentManager.beginTransaction().apply {
            // replace swaps out whatever is already in flContent. This matters because showScanner
            // can run again after a permission grant or after returning from settings.
            replace(R.id.flContent, scanFragment)
            commit()
        }
    }

    private fun checkCameraPermission() {
        val context = requireContext()

        // When the permission is missing, the request uses code 2. The answer arrives in
        // onRequestPermissionsResult, which hands it to EasyPermissions to reach
        // onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(context, *cameraPermissions)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_desc_camera),
                2,
                *cameraPermissions,
            )
        } else {
            showScanner()
        }
    }

    private fun submitQrCode(scanInput: ScanReceiptViewModel.ScanInput) {
        // The button stays disabled while a request is in flight so the same code is not sent
        // twice. Only dismissing a non-lock error dialog turns it back on.
        binding.claimButton.isEnabled = false
        viewModel.scanPosQR(scanInput) { state ->
            if (state is Resource.Loading) {
                loader?.show()
            } else {
                binding.claimButton.isEnabled = false
                loader?.dismiss()
            }

            when (state) {
                is Resource.ErrorState -> {
                    // Only error responses whose message is non-null reach handleScanResult, and
                    // success data goes straight to the success dialog.
                    handleFragmentErrorState(state) { response ->
                        response?.message?.let { message ->
                            handleScanResult(message)
                        }
                    }
                }

                is Resource.ResourceSuccess -> {
                    showReceiptSuccess(state.data)
                }

                else -> Unit
            }
        }
    }

    private fun handleScanResult(message: String) {
        binding.apply {
            // A message starting with 100:27:1, matched case-insensitively, is treated as a lock.
            // The text after the fixed phrase is parsed to epoch millis, and if the phrase is
            // absent, substringAfter returns the whole message. For a lock ending 90,000 ms from
            // now, diff is 90,000, so the timer shows about 90 one-second ticks. A diff at or
            // below zero makes CountDownTimer finish at once.
            if (message.startsWith("100:27:1", ignoreCase = true)) {
                scanFragment.restartScanning()
                val untilTimestamp = message.substringAfter("Sorry you are locked until ")
                val untilLong = DateUtils.toEpochMillis(untilTimestamp)

                val diff = untilLong - System.currentTimeMillis()

                lytInputBottom.hide()
                lytLockBottom.show()

                lockTimer = LockCountDownTimer(binding, this@ScanReceiptFragment, diff).start()
            } else {
                // For any other error, dismissing the dialog restarts the scanner and re-enables
                // the claim button so the user can try again.
                this@ScanReceiptFragment.showReceiptDialog(message) {
                    scanFragment.restartScanning()
                    binding.claimButton.isEnabled = true
                }
            }
        }
    }

    private fun showReceiptSuccess(data: QrScanResponseV1) {
        // Dismissing the success dialog leaves the screen with a back press.
        showReceiptDialog(data = data) {
            activity?.onBackPressed()
        }
    }

    /**
     * This declares a Fragment extension inside the class. A non-null message means an error and
     * non-null data means a success, and a call with neither produces "-" texts. Errors are
     * classified by substring: the numeric codes are checked first, then the case-insensitive
     * wording. For example, "Code not valid for this card" matches no code, "used" or "expired",
     * but does match "not valid". Its case-sensitive "this card" check then gives the oops title
     * and the wrong-program content.
     */
    fun Fragment.showReceiptDialog(
        message: String? = null,
        data: QrScanResponseV1? = null,
        dismiss: () -> Unit
    ) {
        val error = message != null
        val suspension = message?.contains("100:27:3") ?: false
        val expired = message?.contains("100:4:130") ?: false
        val taken = message?.contains("100:4:154") ?: false
        val lowercase = message?.lowercase(Locale.getDefault())

        // Branch order decides overlaps. A message containing both "used" and "expired" gets the
        // used title, and the specific codes outrank any wording.
        val errorTitle = when {
            !error && data != null -> getString(R.string.label_congratulations)
            !error && data == null -> "-"
            taken -> getString(R.string.label_oops)
            suspension -> getString(R.string.oh_no_warning)
            expired -> getString(R.string.oh_no_warning)
            lowercase?.contains("used") == true -> getString(R.string.label_oops)
            lowercase?.contains("expired") == true -> getString(R.string.oh_no_warning)
            lowercase?.contains("not valid") == true -> {
                if (message?.contains("this card") == true) {
                    getString(R.string.label_oops)
                } else {
                    getString(R.string.label_code_invalid)
                }
            }

            else -> getString(R.string.label_code_invalid)
        }

        val errorContent = when {
            taken -> getString(R.string.dialog_code_already_taken)
            suspension -> getString(R.string.dialog_code_suspended)
            expired -> getString(R.string.dialog_code_expired)
            lowercase?.contains("used") == true -> getString(R.string.label_receipt_error_used)
            lowercase?.contains("expired") == true -> getString(R.string.label_receipt_error_expired)
            lowercase?.contains("not valid") == true -> {
                if (message?.contains("this card") == true) {
                    getString(R.string.label_receipt_error_wrong_program)
                } else {
                    getString(R.string.label_receipt_error_invalid)
                }
            }

            !error && data == null -> "-"
            error -> getString(R.string.label_receipt_error_invalid)
            else -> {
                // Success content falls through to this branch, and a missing transaction amount
                // is shown as 0.0 points.
                val earnedPoint = data?.transaction?.pointOrAmount ?: 0.0
                String.format(
                    getString(R.string.label_receipt_earn_point),
                    AmountFormatter.formatAmount(earnedPoint),
                    data?.transaction?.name,
                    data?.program?.programName
                )
            }
        }
        // Drawable resource ids
        val errorIcon = when {
            // Suspension gets its own icon. Every other error shares the icon used for the no-data
            // case, and success uses the remaining one.
            suspension -> 2131231006
            !error && data == null -> 2131231001
            error -> 2131231001
            else -> 2131231003
        }
        val negativeButton = when {
            !error && data == null -> getString(R.string.got_it)
            error -> {
                if (lowercase?.contains("not valid") == true) {
                    getString(R.string.try_again)
                } else {
                    getString(R.string.got_it)
                }
            }

            else -> getString(R.string.button_awesome_receipt)
        }
        ConfirmationDialogFragment.create(errorTitle) {
            setIcon(errorIcon)
            setContent(errorContent)
            if (error != false) {
                // Suspended and expired codes add a contact button that calls shareWhatsApp with a
                // fixed number. Every error dialog gets a close button.
                if (suspension || expired) {
                    setPositiveText(this@showReceiptDialog.getString(R.string.label_contact_us))
                    setPositiveAction {
                        this@showReceiptDialog.activity?.shareWhatsApp("+15555550100")
                    }
                }
                setNegativeText(this@showReceiptDialog.getString(com.instabug.all.R.string.close))
            } else {
                // A non-error dialog has a single positive button: "awesome" for a success with
                // data, and "got it" when there is no data.
                setPositiveText(negativeButton)
            }
            // The caller's dismiss action runs here, which either restarts scanning or leaves the
            // screen.
            setDismissCallback {
                dismiss.invoke()
            }
        }.show(childFragmentManager)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A permanent denial opens the app-settings dialog, and returning from it reaches
        // onActivityResult, which checks again. A plain denial leaves the screen through
        // onBackPressedFragment.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                requireActivity(), perms
            )
        ) {
            AppSettingsDialog.Builder(this)
                .build()
                .show()
        } else {
            onBackPressedFragment()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        showScanner()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Back from the app settings screen opened by the settings dialog
        if (requestCode == 16061) {
            checkCameraPermission()
        }
    }

    override fun onDestroy() {
        // Cancelling here stops further ticks and a later onFinish from updating the layout of a
        // destroyed fragment.
        lockTimer?.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This passes this fragment as the callbacks object, so EasyPermissions can route the
        // result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    companion object {
        /**
         * The camera is the only permission required, and it is checked before the scanner is
         * attached.
         */
        private val cameraPermissions = arrayOf(
            android.Manifest.permission.CAMERA
        )
    }
}
