/*
 * Shows one e-voucher's detail screen and carries out its redemption. A view model built from the
 * fragment arguments and a shared parent view model loads the voucher detail. It merges that
 * detail with card conditions into VoucherInfo and queries nearby stores. The fragment observes
 * these LiveData streams to render status, codes, overview, terms and stores. The redeem button
 * leads to a source dialog, a web page, a choose-method sheet, a result returned to the calling
 * activity, or a cashier sheet; a successful redeem reloads the detail, which re-renders
 * everything and dismisses any open sheet.
 */
package com.eldarel.wallet.ui.home.evoucher

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.text.parseAsHtml
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.eldarel.common.model.network.request.EvoucherRedempRequest
import com.eldarel.common.model.network.request.MoveGroupRequest
import com.eldarel.common.model.network.response.ActionResponse
import com.eldarel.common.model.network.response.EgiftExternal
import com.eldarel.common.model.network.response.EgiftMaster
import com.eldarel.common.model.network.response.EvoucherDetailResponse
import com.eldarel.common.model.network.response.RedeemVoucherResponse
import com.eldarel.common.model.network.response.StoreResponse
import com.eldarel.common.model.network.response.WalletResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import app.binding.ChooseMethodBinding
import app.binding.FragmentVoucherDetailBinding
import app.binding.RowItemExternalCodeBinding
import app.binding.SheetRedeemBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.db.cache.entity.Store
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.common.store.StoreListBottomSheetFragment
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import com.eldarel.wallet.utils.NetworkUtils

import app.model.ItemAction
import app.deeplink.DeeplinkParser.DeeplinkAction.EgiftAction
import app.push.NotificationBroadcast
import app.location.ListItem.VoucherItem
import livedata.ResultLiveData
import mapper.toStore
import options.OptionsDialog
import app.wallet.api.Resource
import app.wallet.api.Resource.ErrorState
import app.wallet.api.Resource.ResourceSuccess
import app.location.LocationRepo
import app.location.LocationRepo.LocationState
import stores.StoreAdapter
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.DeepLinkFactory
import app.common.ui.HtmlFormatter
import app.common.ui.NumberFormatter
import util.LevelViewModel
import common.RxBus
import app.common.ui.applyThousandsFormatting
import app.common.ui.copyToClipboard
import app.common.ui.createBarcodeBitmap
import app.common.ui.dialPhoneNumber
import app.common.ui.handleFragmentGenericState
import app.common.ui.handleFragmentState
import app.common.ui.hide
import app.common.ui.isFragmentPackageEnabled
import app.common.ui.lazyViewModel
import app.common.ui.loadBitmapInto
import app.common.ui.loadUrlInto
import app.common.ui.onBackPressedFragment
import app.common.ui.setGrayscale
import app.common.ui.show
import app.common.ui.showActionDialog
import app.common.ui.showConfirmDialog
import app.common.ui.showFragmentMessage
import app.common.ui.showToast
import app.common.ui.showToastRes
import app.common.ui.trackNotificationOpened
import viewbinding.viewBinding
import voucher.ParentViewModel
import voucher.VoucherSourceDialog

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.Dispatchers

/**
 * Implements the EasyPermissions callbacks so that granting the location permission can re-run the
 * nearby-store query.
 */
class VoucherDetailFragment :
    BaseFragment(R.layout.fragment_voucher_detail),
    EasyPermissions.PermissionCallbacks {

    /**
     * Shared with the host activity through Koin's sharedViewModel; it supplies the repository,
     * the card detail and the redeem-hidden flag read by the view model.
     */
    private val parentViewModel: ParentViewModel by sharedViewModel()
    /**
     * Built lazily on first access; requireArguments throws when no arguments were set, and the
     * arguments must hold the ARG_REQUEST parcelable that createArgs or createArgsFromItem writes.
     */
    private val viewModel: VoucherDetailViewModel by lazyViewModel {
        VoucherDetailViewModel(parentViewModel, requireArguments())
    }
    /**
     * Valid only while the fragment's view exists, so it is touched only from view callbacks and
     * observers tied to viewLifecycleOwner.
     */
    private val binding: FragmentVoucherDetailBinding by viewBinding(FragmentVoucherDetailBinding::bind)

    /**
     * Built once, on first access; showRedeemSheet later binds to this content by the llContent id
     * and sets a new submit listener on each opening.
     */
    private val sheetRedeem: BottomSheetDialog by lazy {
        BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme).also { dialog ->
            dialog.setOnShowListener { onShowBottomSheet(it) }
            // Inflated with the coordinator as parent only for layout params (attach is false);
            // setContentView attaches it to the dialog.
            val v = SheetRedeemBinding.inflate(dialog.layoutInflater, binding.coordinator, false)
            // The QR code is drawn once from voucherNumber, which is fixed for the view model's
            // life; a null bitmap leaves the image empty.
            NetworkUtils.createBitmap(viewModel.voucherNumber, BarcodeFormat.QR_CODE, 450, 450, 0)?.let { barcodeBitmap ->
                v.ivQr.setImageBitmap(barcodeBitmap)
            }
            v.tvVoucherNumber.text = viewModel.voucherNumber
            v.etAmount.applyThousandsFormatting()
            v.btClose.setOnClickListener { dialog.dismiss() }

            // Clearing the three fields on every dismiss means each opening starts empty; that is
            // also why an untouched cashier field reaches redeemVoucher as an empty string rather
            // than null.
            dialog.setOnDismissListener {
                v.etCashierCode.text?.clear()
                v.etInvoiceNumber.text?.clear()
                v.etAmount.text?.clear()
                v.root.clearFocus()
            }
            dialog.setContentView(v.root)
        }
    }

    /**
     * Both buttons only dismiss until showDetailSheet replaces their listeners with ones bound to
     * the current voucher.
     */
    private val detailSheet: BottomSheetDialog by lazy {
        BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme).also { dialog ->
            dialog.setOnShowListener { onShowBottomSheet(it) }
            val v = ChooseMethodBinding.inflate(dialog.layoutInflater, binding.coordinator, false)
            v.btCancel.setOnClickListener { dialog.dismiss() }
            v.btGo.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(v.root)
        }
    }

    /**
     * Subscribes when the fragment object is constructed, not when its view is created, and lives
     * until onDestroy disposes it.
     */
    private val disposable = RxBus.listen(NotificationBroadcast::class.java)
        .subscribe { onDeepLinkReceived(this, it) }

    /**
     * A plain denial does nothing more; the store list keeps the result of the query that ran
     * without a location.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        activity?.let {
            if (EasyPermissions.somePermissionPermanentlyDenied(it, perms)) {
                AppSettingsDialog.Builder(it).build().show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            // Re-running requestStores lets lastLocation report Available now that permission
            // exists.
            PERMISSION_LOCATION -> viewModel.requestStores.refresh()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the answer to the callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Returns silently when the request carries no wallet id; each call starts a new request with
     * its own observer.
     */
    fun showHideOptions(isHide: Boolean) {
        val walletId = viewModel.walletId ?: return
        viewModel.moveGroupEvoucher(listOf(walletId), isHide).observe(viewLifecycleOwner) {
            onHideUnhideChanged(this, isHide, it)
        }
    }

    /**
     * Disposed in onDestroy rather than onDestroyView because the subscription belongs to the
     * fragment instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!disposable.isDisposed) disposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        initToolbar(view, R.string.label_evoucher, hasBackButton = false)
        // setupViews runs first so that rvCodes has its layout manager and the buttons have
        // listeners before any observer in bindViewModel fires.
        setupViews()
        bindViewModel()
    }

    // Opens the bottom sheet sized to the screen height
    private fun onShowBottomSheet(dialog: DialogInterface) {
        // When the design_bottom_sheet view is not found, the sheet keeps its default peek height.
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // The peek height is the full display height from the system resources, so the sheet
            // opens fully instead of at half height.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(Resources.getSystem().displayMetrics.heightPixels)
        }
    }

    /**
     * The first visibility of btRedeem comes from isRedeemHidden; showVoucherDetails and
     * onVoucherInfoChanged set it again from the voucher's state once data arrives.
     */
    private fun setupViews() {
        with(binding) {
            if (viewModel.isRedeemHidden) {
                btRedeem.hide()
            } else {
                btRedeem.show()
            }

            // The adapter itself is attached only when a redeemed voucher arrives in
            // onVoucherInfoChanged.
            rvCodes.layoutManager = LinearLayoutManager(context)
            ivBack.setOnClickListener { onBackClicked(this@VoucherDetailFragment) }
            btClose.setOnClickListener { onOptionsClicked(this@VoucherDetailFragment) }
            btCall.setOnClickListener { onCallClicked(this@VoucherDetailFragment) }
            btExternal.setOnClickListener { onExternalCodesClicked(this@VoucherDetailFragment) }
            bLoadingRefresh.setOnClickListener { onRefreshClicked(this@VoucherDetailFragment) }
        }
    }

    /**
     * All three observers use viewLifecycleOwner, so they stop with the view and re-attach when
     * the view is recreated.
     */
    private fun bindViewModel() {
        with(binding) {
            viewModel.networkRequest.observe(viewLifecycleOwner) {
                onVoucherStateChanged(this@VoucherDetailFragment, it)
            }

            val voucherInfo = viewModel.voucherInfo
            voucherInfo.observe(viewLifecycleOwner) {
                onVoucherInfoChanged(voucherInfo, this@VoucherDetailFragment, this, it)
            }

            viewModel.locationPermission.observe(viewLifecycleOwner) {
                onLocationPermissionChanged(this@VoucherDetailFragment, it)
            }
        }
    }

    /**
     * Only drives loading, errors and the integrated-vendor redirect; successful data is rendered
     * through voucherInfo instead.
     */
    private fun onVoucherStateChanged(thisOwner: VoucherDetailFragment, it: Resource<EvoucherDetailResponse>) {
        when (it) {
            is Resource.Loading -> {
                thisOwner.showLoadingState()
            }
            is ResourceSuccess -> {
                val result = it.data
                result.egiftIntegrationVendor?.let { data ->
                    val uri = data.url
                    // For example, isIntegrated true with a valid http URL opens the web view and
                    // leaves; a blank URL keeps the screen, where showVoucherDetails may show the
                    // processing panel.
                    if (uri != null && result.isIntegrated && !uri.isBlank() && URLUtil.isValidUrl(uri)) {
                        thisOwner.openWebView(uri)

                        val navController = thisOwner.findNavController()

                        // Pops this destination when the back stack has one below it; when this is
                        // the first destination, the activity's back handling closes the screen
                        // instead.
                        if (navController.previousBackStackEntry != null) {
                            navController.popBackStack()
                        } else {
                            thisOwner.activity?.onBackPressed()
                        }
                    }
                }
            }
            is ErrorState -> {
                thisOwner.hideLoadingState()
                // The onError callback shows the not-associated message as a toast on the
                // application context, which outlives this screen; other codes go back through
                // handleFragmentState without the callback.
                thisOwner.handleFragmentState(it, onError = { error ->
                    if (error.errorCode == E_VOUCHER_NOT_ASSOCIATED_THIS_USER) {
                        thisOwner.activity?.application?.showToastRes(R.string.error_voucher_not_exist)
                    } else {
                        thisOwner.handleFragmentState(it)
                    }
                })

                // The screen is left after any error, once its message has been raised.
                thisOwner.onBackPressedFragment()
            }
            else -> {
                thisOwner.hideLoadingState()
            }
        }
    }

    /**
     * Receives the voucherInfo LiveData itself so that it can stop observing it in the redirect
     * case.
     */
    private fun onVoucherInfoChanged(
        voucherInfo: MediatorLiveData<VoucherDetailViewModel.VoucherInfo>,
        thisOwner: VoucherDetailFragment,
        thisWith: FragmentVoucherDetailBinding,
        it: VoucherDetailViewModel.VoucherInfo?
    ) {
        it?.voucher?.let { voucherDetail ->
            val integrationVendor = voucherDetail.isIntegrated
            val integrationUrl = voucherDetail.egiftIntegrationVendor?.url
            // This is the same integrated-URL test as in onVoucherStateChanged, whose path opens
            // the web view and leaves, so here the observers are removed and nothing is rendered.
            if (integrationVendor &&
                !integrationUrl.isNullOrBlank() && URLUtil.isValidUrl(integrationUrl)
            ) {
                voucherInfo.removeObservers(thisOwner.viewLifecycleOwner)

                return@let
            }

            thisOwner.showVoucherDetails(voucherDetail)

            val directRedeem = voucherDetail.isDirectRedeem

            if (voucherDetail.isRedeemed) {
                // A fresh adapter is attached on each emission for a redeemed voucher;
                // showExternalCodes casts rvCodes.adapter to EvoucherCodeAdapter, so this
                // attachment has to come before that call.
                val codesAdapter = thisOwner.EvoucherCodeAdapter()

                with(thisWith.rvCodes) {
                    adapter = codesAdapter
                }

                when {
                    // The codes shown are, in order of precedence: the vendor URL for integrated
                    // vouchers, the response's external codes for direct-redeem vouchers, or
                    // otherwise the transaction code, which is empty when there is no transaction.
                    integrationVendor -> {
                        if (!integrationUrl.isNullOrBlank()) codesAdapter.codes = listOf(integrationUrl)
                    }
                    directRedeem -> {
                        thisOwner.showExternalCodes(voucherDetail.egiftExternals)
                    }
                    else -> {
                        codesAdapter.codes = listOf(voucherDetail.transaction?.code.orEmpty())
                    }
                }
            }

            // The single voucher-code row appears only for vouchers that are not direct-redeem.
            if (!directRedeem) {
                thisWith.llEVoucherCode.show()
                thisWith.tvVoucherCode.text = voucherDetail.code
            } else {
                thisWith.llEVoucherCode.hide()
            }

            // The listener is replaced on every emission, so it always captures the latest voucher
            // detail and the latest allowShop and externalLink values.
            thisWith.btRedeem.setOnClickListener { view ->
                val egift = voucherDetail.egiftMaster
                when (egift?.sourceType) {
                    // External redeems with all three values null, so the view model sends
                    // "external" as the cashier code; Online passes its source value in lowercase
                    // as the cashier code.
                    EgiftMaster.SourceType.External -> {
                        VoucherSourceDialog(view.context) {
                            thisOwner.redeemVoucher(null, null, null)
                        }.show()
                    }
                    EgiftMaster.SourceType.Online -> {
                        VoucherSourceDialog(view.context) {
                            thisOwner.redeemVoucher(
                                EgiftMaster.SourceType.Online.value.lowercase(Locale.getDefault()),
                                null,
                                null
                            )
                        }.show()
                    }
                    EgiftMaster.SourceType.Partner -> {
                        val dealsUrl = voucherDetail.redeemUrl
                        val isCallback = voucherDetail.isCallback
                        // The first matching branch wins. For example, a callback voucher with a
                        // blank redeemUrl, allowShop false and an external link opens the
                        // choose-method sheet when it is shoppable, and opens the link directly
                        // when it is not.
                        when {
                            isCallback && voucherDetail.isShoppable &&
                                (!dealsUrl.isNullOrBlank() || it.allowShop || !it.externalLink.isNullOrBlank()) -> {
                                thisOwner.showDetailSheet(voucherDetail, it.externalLink)
                            }
                            isCallback && !dealsUrl.isNullOrBlank() -> {
                                thisOwner.openWebView(dealsUrl)
                            }
                            isCallback && !it.externalLink.isNullOrBlank() -> {
                                thisOwner.openWebView(it.externalLink)
                            }
                            isCallback && it.allowShop -> {
                                thisOwner.returnResult()
                            }
                            else -> {
                                thisOwner.showRedeemSheet(voucherDetail)
                            }
                        }
                    }
                    else -> {
                        // A null source type also lands here.
                        thisOwner.showRedeemSheet(voucherDetail)
                    }
                }
            }

            // This runs after showVoucherDetails, so the button is shown only for a voucher that
            // method also left redeemable.
            if (voucherDetail.isActive && !voucherDetail.isRedeemed && !voucherDetail.isVoided &&
                !voucherDetail.isSuspended && !voucherDetail.isExpired && !voucherDetail.isDisabled
            ) {
                thisWith.btRedeem.show()
            } else {
                thisWith.btRedeem.hide()
            }

            // Reading isShowing builds each lazy sheet on the first emission even if it was never
            // shown; after a redeem reloads the detail, this closes any sheet left over from the
            // previous data.
            if (thisOwner.sheetRedeem.isShowing) thisOwner.sheetRedeem.dismiss()
            if (thisOwner.detailSheet.isShowing) thisOwner.detailSheet.dismiss()
        }
    }

    private fun onLocationPermissionChanged(
        thisOwner: VoucherDetailFragment,
        it: Boolean?
    ) {
        // The view model posts true from its IO query when lastLocation reports NoPermission; the
        // answer returns through onRequestPermissionsResult to the callbacks above.
        if (it == true) {
            // The rationale shown by EasyPermissions is the title and body strings joined by a
            // newline.
            val appRationale = getString(R.string.permission_title_location) + "\n" +
                getString(R.string.permission_location_here)
            PermissionRequest.Builder(
                thisOwner,
                PERMISSION_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).setRationale(appRationale).build().let { EasyPermissions.requestPermissions(it) }
        }
    }

    private fun onCallClicked(thisOwner: VoucherDetailFragment) {
        // Does nothing when the fragment is not attached to an activity.
        thisOwner.activity?.let { context ->
            context.dialPhoneNumber(CUSTOMER_SERVICE_MOBILE_NUMBER)
        }
    }

    private fun onExternalCodesClicked(thisOwner: VoucherDetailFragment) {
        thisOwner.observeExternalCodes()
    }

    private fun onRefreshClicked(thisOwner: VoucherDetailFragment) {
        thisOwner.viewModel.refresh()
    }

    private fun onBackClicked(thisOwner: VoucherDetailFragment) {
        thisOwner.onBackPressedFragment()
    }

    private fun onOptionsClicked(thisOwner: VoucherDetailFragment) {
        thisOwner.showOptionsDialog()
    }

    private fun showOptionsDialog() {
        // The options tap is ignored until the voucher detail has loaded, which also guarantees
        // that analyticBundle has been set before hide, unhide or delete log their events.
        val voucher = viewModel.voucher.value
        if (voucher != null) {
            OptionsDialog(requireContext(), viewModel.isHidden, viewModel.walletId, voucher.code, object : OptionsDialog.Listener {
                override fun onHide() {
                    this@VoucherDetailFragment.showConfirmDialog(
                        getString(R.string.dialog_title_hide),
                        getString(R.string.dialog_content_hide_e_voucher),
                        2131231319,
                        getString(R.string.button_hide_card),
                        { showHideOptions(true) },
                        getString(R.string.button_cancel)
                    )
                }

                override fun onRemove() {
                    this@VoucherDetailFragment.showConfirmDialog(
                        getString(R.string.dialog_title_remove),
                        getString(R.string.dialog_content_remove_e_voucher),
                        R.drawable.ic_dialog_remove,
                        getString(R.string.button_remove_card),
                        {
                            // deleteEvoucher returns null when the voucher has no id, and then
                            // nothing is observed; a successful delete closes the whole activity.
                            viewModel.deleteEvoucher()?.observe(viewLifecycleOwner) {
                                if (it is ResourceSuccess) activity?.finish()
                            }
                        },
                        getString(R.string.button_cancel)
                    )
                }

                override fun onUnhide() {
                    this@VoucherDetailFragment.showConfirmDialog(
                        getString(R.string.dialog_title_unarchive),
                        getString(R.string.dialog_content_unarchive_e_voucher),
                        R.drawable.ic_dialog_unhide,
                        getString(R.string.button_unhide_card),
                        { showHideOptions(false) },
                        getString(R.string.button_cancel)
                    )
                }

                override fun onCancel() {}
            }).show()
        }
    }

    /**
     * Each tap on the external-codes button starts a new request with its own observer.
     */
    private fun observeExternalCodes() {
        with(binding) {
            viewModel.getEVoucherExternals().observe(viewLifecycleOwner) {
                onExternalCodesChanged(this, this@VoucherDetailFragment, it)
            }
        }
    }

    private fun onExternalCodesChanged(
        thisWith: FragmentVoucherDetailBinding,
        thisOwner: VoucherDetailFragment,
        it: Resource<List<EgiftExternal>>
    ) {
        with(thisWith) {
            // The small progress bar is visible only while the request is in the Loading state.
            pbExternalLoading.visibility = if (it is Resource.Loading) View.VISIBLE else View.GONE
            when (it) {
                is ResourceSuccess -> thisOwner.showExternalCodes(it.data)
                is ErrorState -> thisOwner.handleFragmentState(it)
                else -> {}
            }
        }
    }

    /**
     * The loader is shown only during Loading; every other state, Loading included, is passed to
     * handleFragmentGenericState unless it is a success.
     */
    private fun onHideUnhideChanged(thisOwner: VoucherDetailFragment, isHide: Boolean, it: Resource<*>) {
        when (it) {
            is Resource.Loading -> thisOwner.loader?.show()
            else -> thisOwner.loader?.dismiss()
        }
        when (it) {
            is ResourceSuccess -> thisOwner.showActionDialog((if (isHide) ItemAction.HIDE else ItemAction.UNHIDE).type) {
                thisOwner.activity?.finish()
            }
            else -> thisOwner.handleFragmentGenericState(it)
        }
    }

    /**
     * Reloads the detail only when the broadcast deep link resolves to an egift action for this
     * same voucher id and number; other links, or a voucher not yet loaded, are ignored.
     */
    private fun onDeepLinkReceived(
        thisOwner: VoucherDetailFragment,
        it: NotificationBroadcast
    ) {
        val deepLinkUri = it.deeplink
        if (deepLinkUri != null) {
            when (val action = DeepLinkFactory.createWebDeepLink(thisOwner.requireContext(), deepLinkUri)) {
                is EgiftAction -> {
                    val voucher = thisOwner.viewModel.voucher.value
                    if (voucher?.egiftId == action.mId && voucher.code == action.number) {
                        thisOwner.viewModel.refresh()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Hands the voucher number back to the calling activity under VOUCHER_NUMBER with RESULT_OK
     * and then closes it; nothing happens when the fragment is detached.
     */
    private fun returnResult() {
        activity?.let {
            val intent = Intent()
            intent.putExtra(VOUCHER_NUMBER, viewModel.voucherNumber)
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    private fun showLoadingState() {
        with(binding) {
            btRedeem.hide()

            shimmerLayout.show()
            shimmerLayout.startShimmerAnimation()

            lyContainer.hide()
            bLoadingRefresh.hide()
            pbLoading.show()
        }
    }

    /**
     * Reverses showLoadingState except for btRedeem, whose visibility the callers set from the
     * voucher's state.
     */
    private fun hideLoadingState() {
        with(binding) {
            shimmerLayout.stopShimmerAnimation()
            shimmerLayout.hide()

            lyContainer.show()
            bLoadingRefresh.show()
            pbLoading.hide()
        }
    }

    /**
     * Uses a geo URI aimed at the maps package when that package is enabled; otherwise it opens a
     * web maps URL with any handler. Both carry the coordinate and an encoded "name - address"
     * label.
     */
    private fun openMaps(store: Store) {
        if (isFragmentPackageEnabled("com.google.android.apps.maps")) {
            val uri = Uri.parse("geo:${store.coordinate}?q=${store.coordinate}(${Uri.encode("${store.name} - ${store.address}")})")
            val geoIntent = Intent(Intent.ACTION_VIEW, uri)
            geoIntent.setPackage("com.google.android.apps.maps")
            startActivity(geoIntent)
        } else {
            val url = "http://maps.google.com/?q=${store.coordinate}(${Uri.encode("${store.name} - ${store.address}")})"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * A null URL becomes an empty string before it reaches WebViewActivity.
     */
    private fun openWebView(url: String?) {
        startActivity(WebViewActivity.createIntent(requireActivity(), url.orEmpty(), getString(R.string.label_evoucher)))
    }

    private fun showRedeemSheet(response: EvoucherDetailResponse?) {
        // Requires the sheet content to contain llContent, which the !! enforces; reading
        // sheetRedeem also builds the sheet on first use.
        val sheetBinding =
            SheetRedeemBinding.bind(sheetRedeem.findViewById<LinearLayout>(R.id.llContent)!!)

        // isInputAmount decides whether the amount field is used and which field gets the
        // empty-input error.
        val promptCashierCode =
            response?.egiftMaster?.isInputAmount ?: false
        sheetBinding.tilCashierCode.visibility = View.VISIBLE
        sheetBinding.btSubmit.setOnClickListener {
            // Submission is blocked only when both the cashier and amount fields are blank; either
            // one filled lets it through.
            if (sheetBinding.etCashierCode.text.isNullOrBlank() && sheetBinding.etAmount.text.isNullOrBlank()) {
                if (promptCashierCode) {
                    sheetBinding.etAmount.error =
                        String.format(
                            resources.getString(R.string.error_fill_field),
                            resources.getString(R.string.placeholder_amount)
                        )
                } else {
                    sheetBinding.etCashierCode.error =
                        String.format(
                            resources.getString(R.string.error_fill_field),
                            resources.getString(R.string.cashier_code)
                        )
                }

                return@setOnClickListener
            }

            // Example: with a grouping comma, "150,000" parses to 150000.0, and a field that
            // cannot be parsed becomes 0.0. A Maximum result of 20000 gives max(150000 - 20000, 0)
            // formatted as "130000", with at most two decimals and a dot separator. With no
            // discount master, calculateDiscount returns Maximum(0.0), so "150000" is sent.
            val change = if (promptCashierCode) {
                val amount = sheetBinding.etAmount.text.toString()
                    .replace(DecimalFormatSymbols().groupingSeparator.toString(), "").toDoubleOrNull() ?: 0.0
                when (val result = viewModel.calculateDiscount(amount)) {
                    is LevelViewModel.Result.Minimum -> {
                        showFragmentMessage(
                            String.format(getString(R.string.input_minimum_transaction), NumberFormatter.formatAmount(result.value))
                        )

                        return@setOnClickListener
                    }
                    is LevelViewModel.Result.Maximum -> DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(max(amount - result.value, 0.0))
                }
            } else {
                // Without an amount prompt, no amount is sent and the view model passes null.
                null
            }

            // The cashier field sends its text, which is an empty string after the sheet is
            // cleared. Only a null cashier code becomes "external" in the view model.
            redeemVoucher(sheetBinding.etCashierCode.text.toString(), sheetBinding.etInvoiceNumber.text.toString(), change)

            sheetRedeem.dismiss()
        }
        sheetRedeem.show()
    }

    /**
     * Creates a new request for each call; the observer removes itself after the first success or
     * error, so later re-emissions of this LiveData are not handled.
     */
    private fun redeemVoucher(cashierCode: String?, invoiceNumber: String?, amount: String?) {
        val redeem = viewModel.redeemEvoucher(cashierCode, invoiceNumber, amount)
        val observer = object : Observer<Resource<RedeemVoucherResponse>> {
            override fun onChanged(it: Resource<RedeemVoucherResponse>) {

                when (it) {
                    is Resource.Loading -> loader?.show()
                    else -> loader?.dismiss()
                }

                when (it) {
                    is ResourceSuccess -> {
                        // Reloading the detail drives voucherInfo again, which re-renders the
                        // screen and dismisses any open sheet.
                        viewModel.networkRequest.refresh()
                        redeem.removeObserver(this)
                    }
                    is ErrorState -> {
                        handleFragmentState(it)
                        redeem.removeObserver(this)
                    }
                    else -> {}
                }
            }
        }
        redeem.observe(viewLifecycleOwner, observer)
    }

    /**
     * The Go button prefers the voucher's redeemUrl, then the given external link, and otherwise
     * returns the result to the caller; Cancel falls back to the cashier sheet.
     */
    private fun showDetailSheet(response: EvoucherDetailResponse, url: String?) {
        val sheetBinding =
            ChooseMethodBinding.bind(detailSheet.findViewById<View>(R.id.llContent)!!)
        sheetBinding.btGo.setOnClickListener {
            if (response.redeemUrl.isNullOrBlank()) {
                if (!url.isNullOrBlank()) {
                    openWebView(url)
                } else {
                    returnResult()
                }
            } else {
                openWebView(response.redeemUrl)
            }

            detailSheet.dismiss()
        }
        sheetBinding.btCancel.setOnClickListener {
            showRedeemSheet(response)
            detailSheet.dismiss()
        }
        detailSheet.show()
    }

    /**
     * Null codes map to empty strings. The fetch button stays visible while the list is null or
     * empty, so that the codes can be requested through observeExternalCodes.
     */
    private fun showExternalCodes(it: List<EgiftExternal>?) {
        with(binding) {
            (rvCodes.adapter as EvoucherCodeAdapter).codes = it?.map { code -> code.code.orEmpty() }.orEmpty()

            btExternal.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fills every static part of the detail and decides btRedeem from the voucher's state;
     * onVoucherInfoChanged runs after it and sets btRedeem again.
     */
    private fun showVoucherDetails(it: EvoucherDetailResponse) {
        with(binding) {
            val externalUrl = it.egiftIntegrationVendor
            if (it.isIntegrated && externalUrl != null) {
                // An integrated voucher whose vendor URL is still blank while its status is
                // PROCESSING shows only the progress panel and returns early, skipping the title,
                // status, texts and store query.
                if (externalUrl.url.isNullOrBlank() &&
                    externalUrl.status == EvoucherDetailResponse.EgiftIntegrationVendor.Status.PROCESSING.value
                ) {
                    gContent.hide()
                    clLoadingProgress.show()

                    tvLoading.text =
                        requireContext().getString(R.string.sub_title_voucher_on_progress).parseAsHtml()

                    hideLoadingState()
                    return
                }
                gContent.show()
                clLoadingProgress.hide()
            }

            // The title falls back to the program name when there is no egift master name.
            tvTitle.text = it.egiftMaster?.name ?: it.program?.name

            val expDate = it.expiredDate

            if (expDate.isNullOrBlank()) {
                tvExpiredDate.hide()
            } else {
                tvExpiredDate.text =
                    String.format(
                        resources.getString(R.string.label_expires_on),
                        DateUtils.formatDate(expDate)
                    )
                tvExpiredDate.show()
            }

            tvGuide.hide()
            tvGuideLink.hide()
            // isShowExpiredDate alone decides the final visibility of the expiry row, overriding
            // the blank-date check above.
            if (it.isShowExpiredDate) {
                tvExpiredDate.show()
            } else {
                tvExpiredDate.hide()
            }

            // Uses the non-short-circuit or, so any one of these states shows the status panel. A
            // voucher both redeemed and expired reads as redeemed, because that branch comes first
            // and its subtitle is the redeemed date.
            if (!it.isActive or it.isRedeemed or it.isVoided or it.isSuspended or it.isExpired) {
                slStatus.show()
                btRedeem.hide()

                val statusText =
                    when {
                        it.isRedeemed -> getString(R.string.label_successfully_redeemed)
                        it.isExpired && !it.isRedeemed -> getString(R.string.label_balance_expired)
                        it.isSuspended -> getString(R.string.label_e_voucher_suspended)
                        !it.isActive || it.isVoided -> getString(R.string.label_e_voucher_inactive)
                        else -> ""
                    }
                val subtitle = when {
                    it.isRedeemed -> DateUtils.formatDate(it.redeemedDate)
                    it.isExpired && !it.isRedeemed -> DateUtils.formatDate(expDate)
                    else -> null
                }
                // The store name appears only for redeemed vouchers that are not direct-redeem,
                // where a transaction store exists.
                val location = when {
                    it.isRedeemed && !it.isDirectRedeem -> it.transaction?.storeProfile?.name
                    else -> null
                }

                val theme = if (it.isRedeemed) 2 else 0

                // For a redeemed direct-redeem voucher, the guide depends on redemptionChannel.
                // The first named channel also shows a link whose text is the URL opened on tap;
                // any other value, including null, gets the default guide without a link.
                if (it.isRedeemed && it.isDirectRedeem) {
                    when (it.redemptionChannel) {
                        "Tokopedia" -> {
                            tvGuide.visibility = View.VISIBLE
                            tvGuide.setText(R.string.label_tokopedia_redeem_guide)

                            tvGuideLink.visibility = View.VISIBLE
                            tvGuideLink.setText(R.string.link_e_voucher_tokopedia)
                            tvGuideLink.setOnClickListener {
                                openWebView(tvGuideLink.text.toString())
                            }
                        }
                        "Blibli" -> {
                            tvGuide.visibility = View.VISIBLE
                            tvGuide.setText(R.string.label_blibli_redeem_guide)
                            tvGuideLink.visibility = View.GONE
                        }
                        else -> {
                            tvGuide.visibility = View.VISIBLE
                            tvGuide.setText(R.string.label_alfamart_redeem_guide)
                            tvGuideLink.visibility = View.GONE
                        }
                    }
                }

                slStatus.setTitle(statusText)
                slStatus.setDescription(subtitle.orEmpty())
                slStatus.setSubDescription(location)
                slStatus.setTheme(theme)
            } else {
                slStatus.hide()
                btRedeem.show()
            }

            ivEvoucherImage.loadUrlInto(it.egiftMaster?.imageUrl)

            // A disabled voucher has its image grayed out and its redeem button hidden, whatever
            // the status branch above set.
            if (it.isDisabled) {
                ivEvoucherImage.setGrayscale(it.isDisabled)
                btRedeem.hide()
            }

            val overview = it.program?.overview
            if (overview.isNullOrBlank()) {
                lytOverview.hide()
            } else {
                lytOverview.show()
                val spanned = HtmlFormatter.format(overview)
                tvOverview.text = spanned
                // Posted so that the text view has been laid out before updateToggle reads its
                // layout; the see-all sheet receives the raw HTML, not the formatted text.
                tvOverview.post { updateToggle(spanned, tvOverview, tvSeeAllOverview) }
                tvSeeAllOverview.setOnClickListener {
                    navigate(
                        R.id.action_voucherDetailFragment_to_termsConditionBottomSheet,
                        WebContentBottomSheet.createArguments(
                            overview,
                            getString(R.string.overview)
                        )
                    )
                }
            }

            val tnc = it.egiftMaster?.termsAndConditions
            if (tnc.isNullOrBlank()) {
                lytTnc.hide()
            } else {
                lytTnc.show()
                val spanned = HtmlFormatter.format(tnc)
                tvTnc.text = spanned
                tvTnc.post { updateToggle(spanned, tvTnc, tvSeeAllTnc) }
                tvSeeAllTnc.setOnClickListener {
                    navigate(
                        R.id.action_voucherDetailFragment_to_termsConditionBottomSheet,
                        WebContentBottomSheet.createArguments(
                            tnc,
                            getString(R.string.label_terms_and_condition)
                        )
                    )
                }
            }

            viewModel.merchantId = it.merchant?.id
            // The store query uses the device's last location in the view model; a NoPermission
            // state there triggers the permission prompt through locationPermission.
            viewModel.requestStores.observe(viewLifecycleOwner) {
                showStoreAcceptance(this, this@VoucherDetailFragment, it)
            }

            // Runs last so that the content is revealed only after every section has been filled.
            hideLoadingState()
        }
    }

    private fun showStoreAcceptance(
        thisWith: FragmentVoucherDetailBinding,
        thisOwner: VoucherDetailFragment,
        it: Resource<List<StoreResponse>>?
    ) {
        with(thisWith) {
            // A null value, before any result, changes nothing; a Loading or error result hides
            // the section.
            if (it == null) return
            when (it) {
                is ResourceSuccess -> {
                    val stores = it.data.map { store ->
                        store.toStore(null)
                    }

                    if (stores.isEmpty()) {
                        lytStoreAcceptance.hide()
                    } else {
                        val storeAdapter = StoreAdapter {
                            thisOwner.openMaps(it)
                        }

                        rvStores.adapter = storeAdapter
                        // At most five stores show inline; for example, with eight stores the
                        // first five appear, and "see all" opens a sheet holding all eight.
                        storeAdapter.submitList(stores.take(5))

                        lytStoreAcceptance.show()

                        if (stores.size > 5) {
                            tvStoreNearSeeAll.show()
                            tvStoreNearSeeAll.setOnClickListener {
                                StoreListBottomSheetFragment.newInstance(stores).show(
                                    thisOwner.childFragmentManager,
                                    "tag"
                                )
                            }
                        } else {
                            tvStoreNearSeeAll.hide()
                        }
                    }
                }
                else -> {
                    lytStoreAcceptance.hide()
                }
            }
        }
    }

    // Shows the "see all" toggle only when the text view cuts the text short
    private fun updateToggle(text: Spanned, textView: TextView, toggleTextView: TextView) {
        // TextView.getLayout() is null until layout, which is why callers post this; the layout
        // text differs from the full text when the view has cut it.
        if (text.toString() != textView.layout.text.toString()) {
            toggleTextView.show()
        } else {
            toggleTextView.hide()
        }
    }

    companion object {
        private const val ARG_REQUEST = "arg_request"
        private const val PERMISSION_LOCATION = 1
        private const val VOUCHER_NUMBER = "voucher_number"
        private const val E_VOUCHER_NOT_ASSOCIATED_THIS_USER = "EgiftNotAssociatedThisUser"
        private const val CUSTOMER_SERVICE_MOBILE_NUMBER = "+620000000000"

        /**
         * Both builders put a VoucherRequest under ARG_REQUEST, the key the view model reads with
         * a non-null assertion.
         */
        fun createArgs(request: VoucherActivity.VoucherRequest) = bundleOf(
            ARG_REQUEST to request
        )

        /**
         * Builds the request from the item's voucher id and number, with fixed values for the
         * remaining constructor fields.
         */
        fun createArgsFromItem(item: VoucherItem) =
            bundleOf(
                ARG_REQUEST to VoucherActivity.VoucherRequest(
                    item.voucher.mId,
                    item.voucher.number,
                    false,
                    null,
                    false
                )
            )
    }

    class VoucherDetailViewModel(
        parentViewModel: ParentViewModel,
        bundle: Bundle
    ) : BaseViewModel() {

        /**
         * Set only inside the first successful detail load; the hide, unhide and delete methods
         * read it, so they must not run before the detail has loaded.
         */
        lateinit var analyticBundle: Bundle
        /**
         * Once a notification open has been logged, later successful loads return early and log
         * neither the screen nor the event again. Without a notification source, the screen is
         * logged on every successful load.
         */
        private var isNotificationTracked = false
        var merchantId: String? = null

        val repository = parentViewModel.repository
        private val request: VoucherActivity.VoucherRequest =
            bundle.getParcelable<VoucherActivity.VoucherRequest>(ARG_REQUEST)!!
        val egiftId = request.egiftId
        val voucherNumber = request.voucherNumber
        val walletId = request.walletId
        val isHidden = request.isHidden
        val cardDetail = parentViewModel.cardDetail
        val isRedeemHidden = parentViewModel.isRedeemHidden

        val networkRequest: ResultLiveData<EvoucherDetailResponse> =
            repository.getEvoucherDetail(egiftId, voucherNumber).onSuccess { response ->
                if (isNotificationTracked) return@onSuccess

                analyticBundle = AnalyticsTracker.TrackingEvent.evoucherParams(response)
                // The active check comes first, so the redeemed screen name applies only to
                // vouchers that are no longer active.
                val screenName = when {
                    response.isActive -> "E-Voucher Detail"
                    response.isRedeemed -> "E-Voucher Detail - Redeemed"
                    else -> "E-Voucher Detail - Inactive"
                }
                AnalyticsTracker.getInstance().logScreen(screenName = screenName, params = analyticBundle)

                if (request.isFromNotification) {
                    val bundle = Bundle()
                    bundle.putString("type", "e_voucher")
                    bundle.putAll(analyticBundle)

                    // A null source counts as "Push Notification". An unknown source yields null
                    // and returns early, leaving isNotificationTracked false, so the next load
                    // logs the screen again.
                    val event = when (request.source ?: "Push Notification") {
                        "Push Notification" -> "open_deep_link"
                        "Inbox" -> "select_notification"
                        else -> null
                    } ?: return@onSuccess

                    AnalyticsTracker.getInstance().logEvent(event, bundle)
                    trackNotificationOpened(application, bundle)
                    isNotificationTracked = true
                }
            }

        val voucher: LiveData<EvoucherDetailResponse?> = networkRequest.asLiveData()

        /**
         * Recomputes from whichever source changed while reading the other's current value;
         * nothing is posted until a voucher exists. postValue lets either source fire from any
         * thread.
         */
        val voucherInfo = MediatorLiveData<VoucherInfo>().apply {
            addSource(voucher) { response ->
                postVoucherInfo(this, response, cardDetail?.value)
            }
            if (cardDetail != null) {
                addSource(cardDetail) { detail ->
                    postVoucherInfo(this, voucher.value, detail)
                }
            }
        }

        val locationPermission = MutableLiveData<Boolean>()

        private val locationProvider = LocationRepo()

        /**
         * Runs on the IO dispatcher. With no location, whether from NoPermission or any other
         * state, the stores are still requested with latitude and longitude 0.0.
         */
        val requestStores = ResultLiveData(Dispatchers.IO) {
            val location = when (val state = locationProvider.lastLocation()) {
                is LocationState.Available -> state.location
                is LocationState.NoPermission -> {
                    locationPermission.postValue(true)
                    null
                }
                else -> null
            }
            repository.api().getStoresNearby(
                lat = location?.latitude ?: 0.0,
                longitude = location?.longitude ?: 0.0
            )
        }

        private fun postVoucherInfo(
            liveData: MediatorLiveData<VoucherInfo>,
            response: EvoucherDetailResponse?,
            detail: CardDetail?
        ) {
            if (response != null) {
                // allowShop is true only when conditions exist and are both enabled and allow
                // shopping; a null card detail gives false and no external link.
                val allowShop = detail?.conditions?.let { it.isEnabled && it.isAllowShop } == true
                val externalLink = detail?.deliveryOrder?.urlType?.takeIf { it.isExternal }?.value
                liveData.postValue(VoucherInfo(response, allowShop, externalLink))
            }
        }

        fun refresh() {
            networkRequest.refresh()
        }

        fun calculateDiscount(amount: Double): LevelViewModel.Result {
            val master = voucher.value?.egiftMaster
            // A missing master, or one with neither a percentage nor an amount discount, returns
            // Maximum(0.0), so showRedeemSheet sends the full entered amount; a null minimum
            // transaction counts as 0.0.
            return if (master == null || (!master.isPercentageDiscount && !master.isAmountDiscount)) {
                LevelViewModel.Result.Maximum(0.0)
            } else {
                LevelViewModel.calculate(
                    amount,
                    master.minimumTransaction ?: 0.0,
                    master.discountValue,
                    master.maximumDiscount,
                    master.isPercentageDiscount
                )
            }
        }

        fun deleteEvoucher(): LiveData<Resource<ActionResponse>>? {
            // Returns null, without logging anything, when the loaded voucher has no id; otherwise
            // the request event is logged before the call, and a success also syncs the wallet.
            val id = voucher.value?.id ?: return null
            AnalyticsTracker.getInstance().logEvent("remove_e_voucher_request", analyticBundle)
            return ResultLiveData { repository.api().deleteEVoucher(id = id.toLong()) }
                .onSuccess {
                    AnalyticsTracker.getInstance().logEvent("remove_e_voucher_success", analyticBundle)
                    repository.syncWallet()
                }
                .onError {
                    AnalyticsTracker.getInstance().logEvent("remove_e_voucher_failed", analyticBundle)
                }
        }

        fun getEVoucherExternals(): LiveData<Resource<List<EgiftExternal>>> =
            ResultLiveData {
                // Each call builds a new request; nothing is cached between taps.
                repository.api().getEvoucherExternalCodes(m_id = egiftId, number = voucherNumber)
            }

        fun moveGroupEvoucher(walletIds: List<Long>, isHide: Boolean): ResultLiveData<MutableList<WalletResponse>> {
            AnalyticsTracker.getInstance().logEvent(
                if (isHide) "hide_e_voucher_request" else "show_e_voucher_request",
                analyticBundle
            )
            // Hiding moves the wallet item to the HIDE group and unhiding to DEFAULT.
            val group = (if (isHide) MoveGroupRequest.MoveTo.HIDE else MoveGroupRequest.MoveTo.DEFAULT).value
            return ResultLiveData {
                repository.api().moveGroupItemWallet(requestBody = MoveGroupRequest(walletIds, group))
            }
                .onSuccess {
                    AnalyticsTracker.getInstance().logEvent(
                        if (isHide) "hide_e_voucher_success" else "show_e_voucher_success",
                        analyticBundle
                    )
                    // The local update uses this screen's walletId, while the request carries
                    // walletIds; showHideOptions passes a one-item list holding that same id.
                    repository.updateWalletGroup(walletId, group)
                }
                .onError {
                    AnalyticsTracker.getInstance().logEvent(
                        if (isHide) "hide_e_voucher_failed" else "show_e_voucher_failed",
                        analyticBundle
                    )
                }
        }

        fun redeemEvoucher(
            cashierCode: String?,
            invoiceNumber: String?,
            amount: String?
        ): ResultLiveData<RedeemVoucherResponse> = ResultLiveData {
            // Example: ("1234", " ", "130000") sends cashier "1234", a null invoice and amount
            // "130000"; a null cashier code becomes "external", and blank invoice or amount values
            // become null.
            val request = EvoucherRedempRequest(
                voucherNumber,
                egiftId,
                cashierCode ?: "external",
                if (invoiceNumber.isNullOrBlank()) null else invoiceNumber,
                if (amount.isNullOrBlank()) null else amount
            )
            repository.api().redeemEVoucher(body = request)
        }

        data class VoucherInfo(
            val voucher: EvoucherDetailResponse,
            val allowShop: Boolean,
            val externalLink: String?
        )
    }

    /**
     * Inner class so that its view holders can read codes; each bind reads the list as it stands
     * at that moment.
     */
    inner class EvoucherCodeAdapter : RecyclerView.Adapter<EvoucherCodeAdapter.EvoucherCodeViewHolder>() {
        var codes: List<String> = listOf()

        override fun onBindViewHolder(holder: EvoucherCodeViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EvoucherCodeViewHolder(parent)

        override fun getItemCount() = codes.size

        inner class EvoucherCodeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_external_code, parent, false)
        ) {
            private val binding = RowItemExternalCodeBinding.bind(itemView)

            /**
             * The barcode is generated on every bind and is not set when createBarcodeBitmap
             * yields null; tapping the row copies the code and shows a toast.
             */
            fun bind(position: Int) {
                val code = codes[position]
                val barcodeBitmap = code.createBarcodeBitmap()

                barcodeBitmap?.let {
                    binding.ivBarcode.loadBitmapInto(barcodeBitmap)
                }
                binding.tvCode.text = code

                binding.root.setOnClickListener {
                    copyCode(code, it)
                }
            }

            private fun copyCode(code: String, it: View) {
                code.copyToClipboard(it.context)
                it.context.showToast(
                    it.context.getString(R.string.notify_copied)
                )
            }
        }
    }
}
