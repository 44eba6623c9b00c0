/*
 * Lets the user reach the use-at-cashier screen by scanning a QR code with a child ScanFragment or
 * by typing a terminal code into etCode. Scanned content goes through parseQrContent to the view
 * model's parseQr, and typed codes go through submitTerminalCode to checkTerminal. Each returned
 * stream is observed on the view lifecycle, and every status is passed to a companion handler. On
 * success, both handlers map the response plus useAtCashier's title, subtitle, qrData and uid into
 * a new model and navigate with it. The scanner is attached only once camera permission is held:
 * at view creation, after the permission prompt, or on return from app settings.
 */
package com.eldarel.wallet.ui.home.detail.scan.cashier

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.os.bundleOf

import com.google.zxing.BarcodeFormat

import com.eldarel.common.model.network.request.QRParseRequest
import com.eldarel.common.model.network.request.TerminalCheckRequest
import com.eldarel.common.model.network.response.QRParseResponse
import com.eldarel.common.model.network.response.TerminalCheckResponse
import com.eldarel.scanner.ScanFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentScanQrcodeBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.UseAtCashierModel
import com.eldarel.wallet.utils.NetworkUtils

import app.common.ui.AnalyticsTracker
import app.common.ui.toSpanned
import app.common.ui.handleFragmentErrorState
import app.common.ui.handleFragmentGenericState
import app.common.ui.hideKeyboardFor
import app.common.ui.onBackPressedFragment

import mapper.CashierMapper

import app.wallet.api.Resource

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import viewbinding.viewBinding

import viewmodel.ScanCashierViewModel

/**
 * Scans a cashier QR code or takes a typed terminal code, then opens the use-at-cashier screen.
 */
class ScanAtCashierFragment : BaseFragment(R.layout.fragment_scan_qrcode),
    EasyPermissions.PermissionCallbacks {

    private val binding by viewBinding(FragmentScanQrcodeBinding::bind)
    /**
     * The fragment must be opened with a UseAtCashierModel under "USE-AT-CASHIER"; without it the
     * !! throws the first time the view model is read.
     */
    private val cashierViewModel by viewModel<ScanCashierViewModel> {
        parametersOf(requireArguments().getParcelable<UseAtCashierModel>("USE-AT-CASHIER")!!)
    }
    /**
     * Lazy, so showScanner and restartScanning in handleQrParse work on the same ScanFragment
     * instance. Every scanned content string is routed to parseQrContent.
     */
    private val scanFragment = lazy {
        ScanFragment().apply {
            setScanContentHandler {
                this@ScanAtCashierFragment.parseQrContent(it)
                true
            }
        }
    }

    companion object {
        /**
         * Shared by the initial permission check, the request and the check made on return from
         * settings, so all three test the same permission.
         */
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        /**
         * Called for every status the terminal-check stream emits, Loading included. Any status
         * other than success, Loading too, goes to handleFragmentGenericState.
         */
        private fun handleTerminalCheck(
            binding: FragmentScanQrcodeBinding,
            fragment: ScanAtCashierFragment,
            status: Resource<*>
        ) {
            // The code field is cleared on every emission, so a typed code is gone as soon as
            // Loading arrives.
            binding.etCode.setText("")
            // The loader shows only while Loading and is dismissed on any other status. Nothing
            // shows when `loader` is null.
            if (status is Resource.Loading) {
                fragment.loader?.show()
            } else {
                fragment.loader?.dismiss()
            }
            if (status is Resource.ResourceSuccess<*>) {
                // The success payload must be a TerminalCheckResponse, since the cast is unchecked
                // against the request type.
                val response = status.data as TerminalCheckResponse
                fragment.navigateToUseAtCashier(
                    CashierMapper.fromTerminalCheck(
                        response,
                        fragment.getViewModel().useAtCashier.title,
                        fragment.getViewModel().useAtCashier.subtitle,
                        fragment.getViewModel().useAtCashier.qrData,
                        fragment.getViewModel().useAtCashier.uid
                    )
                )
            } else {
                fragment.handleFragmentGenericState(status)
            }
        }

        /**
         * Same flow as handleTerminalCheck, but failure handling covers only ErrorState. Loading
         * and any other non-success status only toggle the loader.
         */
        private fun handleQrParse(
            binding: FragmentScanQrcodeBinding,
            fragment: ScanAtCashierFragment,
            status: Resource<*>
        ) {
            binding.etCode.setText("")
            if (status is Resource.Loading) {
                fragment.loader?.show()
            } else {
                fragment.loader?.dismiss()
            }
            if (status is Resource.ResourceSuccess<*>) {
                val response = status.data as QRParseResponse

                fragment.navigateToUseAtCashier(
                    CashierMapper.fromQrParse(
                        response,
                        fragment.getViewModel().useAtCashier.title,
                        fragment.getViewModel().useAtCashier.subtitle,
                        fragment.getViewModel().useAtCashier.qrData,
                        fragment.getViewModel().useAtCashier.uid
                    )
                )
            } else if (status is Resource.ErrorState) {
                fragment.handleFragmentErrorState(status)
                // After the error is shown, scanning is restarted so the camera can read another
                // code.
                fragment.getScanFragment().restartScanning()
            }
        }

        private fun onBackClicked(fragment: ScanAtCashierFragment, view: View) {
            fragment.onBackPressedFragment()
        }

        /**
         * Only the search IME action submits. Returning false leaves the event unconsumed, so the
         * editor's default handling still runs.
         */
        private fun onEditorAction(
            fragment: ScanAtCashierFragment,
            view: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                fragment.submitTerminalCode(view.text.toString())
            }
            return false
        }

        private fun onSubmitClicked(
            fragment: ScanAtCashierFragment,
            binding: FragmentScanQrcodeBinding,
            view: View
        ) {
            // Reads the field directly, so the button and the IME action submit the same text.
            fragment.submitTerminalCode(binding.etCode.text.toString())
        }

        /**
         * Logs a "Cashier Scan" analytics event with the card's parameters; a null card detail
         * logs nothing.
         */
        private fun showCashierDetail(it: CardDetail?) {
            it?.let {
                val params = AnalyticsTracker.TrackingEvent.cardParams(it)
                AnalyticsTracker.getInstance().logEvent(eventName = "Cashier Scan", params = params)
            }
        }

    }

    private fun getScanFragment(): ScanFragment {
        return this.scanFragment.value
    }

    private fun getViewModel(): ScanCashierViewModel = cashierViewModel

    /**
     * Replace puts the scanner into flContent in place of whatever is there, so calling this from
     * several permission paths still leaves one scanner attached.
     */
    private fun showScanner() {
        childFragmentManager.beginTransaction()
            .replace(
                R.id.flContent,
                getScanFragment()
            ).commit()
    }

    /**
     * The outgoing key "USE-AT-CASHIER-REDEEM" differs from the incoming "USE-AT-CASHIER" argument
     * key.
     */
    private fun navigateToUseAtCashier(useAtCashier: UseAtCashierModel) {
        navigate(
            R.id.action_scanQrFragment_to_useAtCashierFragment,
            bundleOf(
                "USE-AT-CASHIER-REDEEM" to useAtCashier
            )
        )
    }

    /**
     * The parameter holds the typed terminal code. It is sent second, after the model's uid. Each
     * submit starts a new checkTerminal call and observes its result on the view lifecycle.
     */
    private fun submitTerminalCode(uid: String) {
        val binding = binding
        hideKeyboardFor()
        val fragment = this
        getViewModel().checkTerminal(TerminalCheckRequest(
            getViewModel().useAtCashier.uid, uid
        )).observe(
            viewLifecycleOwner
        ) {
            handleTerminalCheck(binding, fragment, it)
        }
    }

    private fun parseQrContent(content: String) {
        val binding = binding
        val fragment = this
        // Argument order here is the reverse of the terminal check: scanned content first, then
        // the model's uid.
        getViewModel().parseQr(
            QRParseRequest(
                content,
                getViewModel().useAtCashier.uid
            )
        ).observe(
            viewLifecycleOwner
        ) {
            handleQrParse(binding, fragment, it)
        }
    }

    /**
     * Permanent denial opens the app settings dialog, whose result returns through
     * onActivityResult. A plain denial leaves the screen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(this).build().show()
        } else {
            onBackPressedFragment()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        showScanner()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner is shown only if the user actually granted the camera in settings. Otherwise
        // the screen stays without a scanner.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE &&
            EasyPermissions.hasPermissions(requireContext(), *CAMERA_PERMISSIONS)
        ) {
            showScanner()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)
        // Card detail is observed only for analytics. Nothing on screen is updated from it.
        getViewModel().cardDetail.observe(
            viewLifecycleOwner
        ) {
            showCashierDetail(it)
        }

        val fragment = this
        binding.btnBack.setOnClickListener { view ->
            onBackClicked(
                fragment,
                view
            )
        }
        // The note string resource is converted to styled text before display.
        binding.tvNote.text = fragment.getString(R.string.description_qr_code_note)
            .toSpanned()
        binding.etCode.setOnEditorActionListener { view, actionId, keyEvent ->
            onEditorAction(
                fragment,
                view,
                actionId,
                keyEvent
            )
        }
        binding.btnSubmit.setOnClickListener { view -> onSubmitClicked(fragment, binding, view) }

        // Renders the model's qrData as a 100 by 100 QR bitmap, so the code can also be shown to
        // the cashier.
        val bmp = NetworkUtils.createBitmap(getViewModel().useAtCashier.qrData, BarcodeFormat.QR_CODE, 100, 100, 0)
        binding.ivQrCode.setImageBitmap(bmp)
        // With the camera already granted, the scanner opens at once. Otherwise the request uses
        // code 2, and the outcome arrives through the EasyPermissions callbacks.
        if (!EasyPermissions.hasPermissions(
                requireContext(), *CAMERA_PERMISSIONS
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_desc_camera),
                2,
                *CAMERA_PERMISSIONS
            )
        } else {
          showScanner()
        }
    }

}
