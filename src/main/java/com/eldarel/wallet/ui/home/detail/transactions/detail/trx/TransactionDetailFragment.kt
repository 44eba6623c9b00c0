/*
 * Renders the detail screen for one wallet transaction from the activity-scoped view model's
 * state, rebuilding the layout on every emission. The observer in onViewCreated first hides every
 * optional section and empties the two dynamic containers. Then, only for a Success state, it
 * calls one setter or add method per non-null part of the model. Setters toggle fixed views from
 * the binding, while add methods append newly built views to llContent or llTransactionSummary.
 * Amounts in the payment-method list and the breakdown are divided by a payment's conversion rate
 * before formatting. Payment instructions are HTML shown in a JavaScript-enabled WebView that
 * reports its height back through resize.
 */
package com.eldarel.wallet.ui.home.detail.transactions.detail.trx

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.LayoutTransactionRating
import com.eldarel.wallet.common.widget.TitleTextView
import app.binding.FragmentTransactionDetailBinding
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity

import constants.Constants

import order.ui.BaseViewFactory

import model.TransactionDetail

import rewards.PointsSummaryView

import app.ui.widget.TierLevelView

import app.common.ui.AmountFormatter
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.HtmlContentBuilder
import app.common.ui.TransactionUtils
import app.common.ui.dialPhoneNumber
import app.common.ui.dpToPx
import app.common.ui.hide
import app.common.ui.shareWhatsApp
import app.common.ui.show
import app.common.ui.showFragmentToast

import viewbinding.viewBinding

import viewmodel.TransactionDetailViewModel

import app.transaction.BillView
import app.transaction.BuybackAmountView
import app.transaction.BuybackInfoView
import views.TransactionDetailRowView
import app.transaction.TransactionSummaryView

import java.util.Locale

import kotlin.math.max

class TransactionDetailFragment : BaseFragment(R.layout.fragment_transaction_detail), BaseViewFactory {

    /**
     * Scoped to the host activity rather than this fragment, so the state, statusClick and
     * submitRating are shared with any other fragment in that activity that requests the same view
     * model, and the state outlives this fragment's view.
     */
    private val viewModel by viewModels<TransactionDetailViewModel>(
        ownerProducer = { requireActivity() }
    )
    private val binding by viewBinding(FragmentTransactionDetailBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            super.onViewCreated(view, savedInstanceState)

            // Tied to viewLifecycleOwner, so a recreated view receives the current state again;
            // this redelivery is why the containers are emptied first on each call.
            viewModel.state.observe(viewLifecycleOwner) { state ->
                clContact.hide()
                // Each emission starts from a blank slate: views added to llContent and
                // llTransactionSummary by earlier emissions are removed so a repeated state does
                // not append duplicate rows, and each optional section stays hidden until the
                // model turns it back on. Rows such as location, phone, time and status are not
                // reset here; their own setters show or hide them on Success.
                llContent.removeAllViews()
                llTransactionSummary.removeAllViews()
                lytBottom.hide()
                tvPaymentMethod.hide()
                tvShippingMethod.hide()
                svStatus.hide()
                llInstruction.hide()
                llCommission.hide()
                viewInfoText.root.hide()
                llVFCommission.hide()
                llVendorDetail.root.hide()

                // Any other state leaves the sections above hidden and both containers empty.
                if (state is TransactionDetailViewModel.State.Success) {
                    val model = state.model

                    // Order matters: setTransactionType runs after setLocation because an expired
                    // type clears the location again.
                    setTitle(model.title)
                    setLocation(model.location)
                    setPhone(model.phone)
                    setTime(model.createdAt)
                    setTransactionType(model.action)
                    setTransactionNumber(model.transactionId)
                    addTransferAccounts(model.transferAccount, model.payments)
                    setCommissions(model.commissions)
                    setFailureReason(model.failure)
                    setVfCommission(model.vfCommission)

                    // Adds one bold title/content pair per event info entry, each with 16 dp
                    // margins on start, top and end; both colours are resolved once, before the
                    // loop.
                    model.eventInfo?.let { infos ->
                        val titleColor = ContextCompat.getColor(requireContext(), R.color.text_secondary)
                        val contentColor = ContextCompat.getColor(requireContext(), R.color.text_primary)
                        infos.forEach { info ->
                            llContent.addView(
                                TitleTextView(requireContext()).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        setMargins(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 0)
                                    }
                                    setTitle(info.title)
                                    setTitleColor(titleColor)
                                    setContent(info.content)
                                    setContentColor(contentColor)
                                    setContentStyle(Typeface.BOLD)
                                }
                            )
                        }
                    }

                    // Price rows are added only when the model carries a price block; its inner
                    // price may still be null, in which case addPriceRows adds nothing.
                    model.price?.let {
                        addPriceRows(it.price, it.rate, model.payments, model.action)
                    }

                    model.breakdown?.let { breakdown ->
                        // With several payments the selected one (or the one without conversion) drives the breakdown
                        val payment = if (model.payments.size > 1) {
                            // Example: with payments [rate 15000, not selected] and [rate 1.0],
                            // the second is picked; if none is selected and none has rate 1.0, the
                            // last one is used. With a single payment, first() requires the list
                            // to be non-empty.
                            model.payments.firstOrNull { it.isSelected || it.rate == 1.0 }
                                ?: model.payments.last()
                        } else {
                            model.payments.first()
                        }
                        addPriceBreakdown(breakdown, payment)
                    }

                    model.rating?.let {
                        addRating(it.value, it.transactionId, model)
                    }

                    model.vendorDetails?.let {
                        setVendorDetails(it)
                    }

                    model.bill?.let {
                        addBillNumber(it)
                    }

                    // When both a voucher and a pending payment URL exist, the payment block
                    // further down runs later and overwrites this button's text and click
                    // listener.
                    model.voucher?.let { voucher ->
                        lytBottom.show()
                        btnAction.setText(R.string.button_view)
                        btnAction.setOnClickListener {
                            navigate(
                                R.id.action_trxDetailFragment_to_voucherActivty,
                                VoucherActivity.createBundle(voucher.id, voucher.number, false, null)
                            )
                        }
                    }

                    model.stepStatus?.let { steps ->
                        svStatus.setSteps(
                            steps.dataRes.map { getString(it) },
                            activeColor = ContextCompat.getColor(requireContext(), steps.colorRes),
                            currentStep = max(steps.activeAt, 0)
                        )
                        svStatus.show()
                    }

                    if (TransactionUtils.TransactionMapper.isPaymentTransaction(model.action)) {
                        if (model.payments.size > 1) {
                            // Several payments are listed one per line as "name: amount", each in
                            // its own currency and format flags.
                            val paymentMethods = model.payments.joinToString("\n") { payment ->
                                val name = Payment2.getPaymentMethodName(requireContext(), payment.paymentMethod)
                                // Example: an amount of 150000 with rate 15000 is listed as 10; a
                                // null amount shows as 0.
                                val amount = (payment.amount ?: 0.0) / payment.rate
                                name + ": " + AmountFormatter.formatPrice(
                                    payment.isPoint,
                                    payment.isRounded,
                                    amount,
                                    payment.currency,
                                    payment.decimalPlaces
                                )
                            }
                            tvPaymentMethod.show()
                            tvPaymentMethod.setContent(paymentMethods)
                        } else {
                            // With one payment, only its method name is shown, and the field stays
                            // hidden when no name is resolved for that method.
                            model.payments.firstOrNull()?.let { payment ->
                                Payment2.getPaymentMethodName(requireContext(), payment.paymentMethod)?.let { name ->
                                    tvPaymentMethod.show()
                                    tvPaymentMethod.setContent(name)
                                }
                            }
                        }
                    }

                    // Only an explicitly selected payment affects the status wording and enables
                    // the continue-to-payment button.
                    val selectedPayment = model.payments.firstOrNull { it.isSelected }
                    setStatus(model.orderStatus, selectedPayment != null, selectedPayment?.paymentMethod)
                    if (selectedPayment != null) {
                        val paymentUrl = selectedPayment.paymentUrl
                        // The button appears only when the status is "pending" in any letter case
                        // and the selected payment carries a non-blank URL.
                        if (model.orderStatus?.equals("pending", ignoreCase = true) == true &&
                            !paymentUrl.isNullOrBlank()
                        ) {
                            lytBottom.show()
                            btnAction.setText(R.string.button_continue_to_payment)
                            btnAction.setOnClickListener {
                                // Opens the payment URL in WebViewActivity under request code 1.
                                startActivityForResult(
                                    WebViewActivity.createIntent(
                                        requireActivity(),
                                        paymentUrl,
                                        getString(R.string.label_payment)
                                    ),
                                    1
                                )
                            }
                        }
                    }

                    // The same number drives the displayed text, the dial action and the WhatsApp
                    // share; nothing happens on tap if the fragment has no activity.
                    model.contactNumber?.let { number ->
                        tvStoreContact.text = number
                        clContact.show()
                        btnCall.setOnClickListener {
                            activity?.dialPhoneNumber(number)
                        }
                        btnMessage.setOnClickListener {
                            activity?.shareWhatsApp(number)
                        }
                    }

                    model.shippingMethod?.let { shippingMethod ->
                        tvShippingMethod.show()
                        tvShippingMethod.setContent(
                            TransactionUtils.TransactionMapper.getShipmentLabel(requireContext(), shippingMethod)
                        )
                    }

                    model.instruction?.let { instruction ->
                        llInstruction.show()
                        // setupWebView must run before loading, so the JavaScript setting, link
                        // handling and MyApp bridge are in place when the page finishes and asks
                        // to be resized.
                        setupWebView()
                        // Loaded with a null base URL, so the HTML built from the instruction text
                        // is the whole page.
                        wvInstruction.loadDataWithBaseURL(
                            null,
                            HtmlContentBuilder(root.resources).toHtml(instruction),
                            "text/html",
                            "UTF-8",
                            null
                        )
                        wvInstruction.reload()
                        Log.e("transfer", "rendered")
                    }

                    // Everything below applies only to models with points. Returning from the
                    // observer lambda here skips the points section and the order summary; since
                    // this is the final block, nothing else is skipped.
                    val points = model.points ?: return@observe
                    if (points.isPending) {
                        val orderStatus = model.orderStatus
                        // The pending-points notice shows for any known status except the exact
                        // lowercase "canceled"; a null status suppresses it.
                        if (orderStatus != null && orderStatus != "canceled") {
                            viewInfoText.root.show()
                            viewInfoText.tvInfoText.setText(R.string.info_point_will_be_recieved_2x24)
                        }
                    }

                    llContent.addView(createDivider(root.context, 0))

                    val pointsSummaryView = PointsSummaryView(root.context)
                    // Argument order differs between the two setters: received passes title first,
                    // while balance passes value first.
                    pointsSummaryView.setReceivedPoints(
                        points.received.title,
                        points.received.value,
                        points.received.label,
                        points.received.expiry
                    )
                    pointsSummaryView.setBalancePoints(
                        points.balance.value,
                        points.balance.title,
                        points.balance.label,
                        points.balance.expiry
                    )
                    llContent.addView(pointsSummaryView)

                    // Summary rows go into llTransactionSummary after any transfer, breakdown or
                    // bill views added earlier in this same emission.
                    addSummary(points.subTotal, points.details, points.totalAmount)
                }
            }
        }
    }

    /**
     * Configures wvInstruction for the instruction HTML. It is called on every emission that
     * carries an instruction, replacing the clients and registering the bridge again each time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        with(binding) {
            wvInstruction.isVerticalScrollBarEnabled = true
            wvInstruction.isHorizontalScrollBarEnabled = true
            wvInstruction.webChromeClient = WebChromeClient()
            wvInstruction.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            wvInstruction.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            wvInstruction.setBackgroundColor(Color.TRANSPARENT)
            wvInstruction.webViewClient = object : WebViewClient() {
                // When the page finishes, a javascript: URL measures the body height and passes it
                // to the MyApp bridge, which lands in resize below.
                override fun onPageFinished(view: WebView, url: String) {
                    wvInstruction.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)")
                    super.onPageFinished(view, url)
                }

                // Every link navigation is handed to the system as an ACTION_VIEW intent;
                // returning true keeps the WebView itself on the instruction page.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link; the tap is ignored.
                    }
                    return true
                }
            }
            // Exposes this fragment to page scripts as MyApp; only methods annotated with
            // JavascriptInterface, here resize, are callable from the page.
            wvInstruction.addJavascriptInterface(this@TransactionDetailFragment, "MyApp")
        }
    }

    /**
     * Receives the body height in CSS pixels from the page. Bridge calls arrive off the main
     * thread, so the layout change is posted with runOnUiThread; if the fragment is detached,
     * activity is null and nothing happens. Example: height 300 on a density 2.0 screen gives 300
     * × 2.0 = 600, plus 56, for a 656 px tall WebView.
     */
    @JavascriptInterface
    fun resize(height: Float) = with(binding) {
        activity?.runOnUiThread {
            wvInstruction.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (height * resources.displayMetrics.density).toInt() + 56
            )
        }
    }

    private fun setTitle(title: String?) {
        binding.tvTitle.text = title
    }

    /**
     * Hides the location row for null or blank text; setTransactionType may call this again with
     * null.
     */
    private fun setLocation(location: String?) {
        binding.run {
            if (location.isNullOrBlank()) llLocation.hide()
            else {
                llLocation.show()
                tvLocation.text = location
            }
        }
    }

    private fun setPhone(phone: String?) {
        binding.run {
            if (phone.isNullOrBlank()) llPhone.hide()
            else {
                llPhone.show()
                tvPhone.text = phone
            }
        }
    }

    /**
     * A blank or null time hides the row; otherwise the raw string is formatted through DateUtils
     * with the current context.
     */
    private fun setTime(time: String?) {
        binding.run {
            if (time.isNullOrBlank()) llTime.hide()
            else {
                llTime.show()
                tvDate.text = DateUtils.formatDateTimeLocalized(requireContext(), time)
            }
        }
    }

    /**
     * Maps the raw status to a string resource using whether a selected payment exists and its
     * method. When getStatusTextRes returns 0, there is no mapping and the raw text is shown
     * instead.
     */
    private fun setStatus(textState: String?, hasPayment: Boolean, paymentMethod: String?) {
        binding.run {
            if (textState.isNullOrBlank()) llStatus.hide()
            else {
                llStatus.show()
                val statusResourceId =
                    TransactionUtils.TransactionMapper.getStatusTextRes(textState, hasPayment, paymentMethod)
                val status = if (statusResourceId != 0) {
                    getString(statusResourceId)
                } else {
                    textState
                }

                // Only the on-process status is coloured blue; every other status, including
                // unmapped raw text, uses the primary text colour.
                val statusColor = if (statusResourceId == R.string.status_order_on_process) {
                    ContextCompat.getColor(root.context, R.color.blue_store_dark)
                } else {
                    ContextCompat.getColor(root.context, R.color.text_primary)
                }

                tvStatus.setContentColor(statusColor)

                // Lowercased with the default locale before HtmlFormatter.format, so both resource
                // text and raw text appear in lowercase.
                tvStatus.setContent(HtmlFormatter.format(status.lowercase(Locale.getDefault())))

                tvStatus.setContentStyle(Typeface.BOLD)

                // The click listener is set only while a status row is shown; the view model
                // handles what follows the click.
                btnStatus.setOnClickListener {
                    viewModel.statusClick()
                }
            }
        }
    }

    private fun setTransactionNumber(transactionNumber: String?) = with(binding) {
        if (transactionNumber.isNullOrBlank()) {
            tvTransactionNumber.hide()
        } else {
            tvTransactionNumber.apply {
                show()
                setContent(transactionNumber)
                setContentStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * Colour follows getBalanceDirection: a negative direction gives the error colour, positive
     * gives green and zero gives dark blue. The label comes from getTypeTitleRes, falling back to
     * the raw type when that returns 0.
     */
    private fun setTransactionType(type: String?) {
        binding.run {
            if (type.isNullOrBlank()) tvTransactionType.hide()
            else {
                tvTransactionType.show()

                val sign = TransactionUtils.TransactionMapper.getBalanceDirection(type)
                val transactionTypeColor = ContextCompat.getColor(
                    requireContext(),
                    when {
                        sign < 0 -> R.color.text_error
                        sign > 0 -> R.color.text_color_green
                        else -> R.color.text_color_dark_blue
                    }
                )
                val transactionTypeResourceId =
                    TransactionUtils.TransactionMapper.getTypeTitleRes(type)
                val transactionType = if (transactionTypeResourceId != 0) {
                    getString(transactionTypeResourceId)
                } else {
                    type
                }

                tvTransactionType.apply {
                    setContent(transactionType)

                    setContentColor(transactionTypeColor)

                    setContentStyle(Typeface.BOLD)
                }

                // An "expired" type in any letter case hides the location row, even if setLocation
                // showed it moments earlier.
                if (type.equals("expired", ignoreCase = true)) {
                    setLocation(null)
                }
            }
        }
    }

    /**
     * Hidden when null; otherwise the commercial type, name and msisdn are copied into their rows
     * unchanged.
     */
    private fun setVfCommission(model: TransactionDetail.VfCommission?) {
        if (model != null) {
            binding.run {
                llVFCommission.show()
                tvVfCommercialType.setContent(model.commercialType)
                tvVfName.setContent(model.commercialName)
                tvVfMsisdn.setContent(model.msisdn)
            }
        } else binding.llVFCommission.hide()
    }

    /**
     * Row titles depend on which item group prefix the vendor name starts with, compared without
     * case. If no prefix matches, both rows keep their current titles; the subscription case
     * changes only the msisdn title.
     */
    private fun setVendorDetails(model: TransactionDetail.Vendor) {
        binding.llVendorDetail.run {
            when {
                model.vendorName.startsWith(Item.ItemGroup.ELECTRIC.string, ignoreCase = true) -> {
                    tvVendorMsisdn.setTitle(getString(R.string.meter_number))
                    tvVendorResponse.setTitle(getString(R.string.token))
                }

                model.vendorName.startsWith(Item.ItemGroup.PHONE_CREDIT.string, ignoreCase = true) -> {
                    tvVendorMsisdn.setTitle(getString(R.string.phone_number))
                    tvVendorResponse.setTitle(getString(R.string.serial_number))
                }

                model.vendorName.startsWith(Item.ItemGroup.SUBSCRIPTION.string, ignoreCase = true) -> {
                    tvVendorMsisdn.setTitle(getString(R.string.phone_number))
                }
            }

            // A null phone number is shown as empty text.
            tvVendorMsisdn.setContent(model.phoneNumber ?: "")
            tvVendorResponse.setContentStyle(Typeface.BOLD)
            tvVendorMsisdn.setContentStyle(Typeface.BOLD)
            // The response row is shown first and hidden again below when no value can be taken
            // from the status.
            tvVendorResponse.show()

            val status = model.status
            try {
                // Trailing empty segments are dropped and whitespace and control characters are
                // trimmed. Text containing "berhasil" uses segment 0 and is checked first. Text
                // with only "sukses" uses segment 1, so "Trx sukses; 1234" shows "1234". Any other
                // text, or "sukses" text without segment 1, hides the response field.
                if (!status.isNullOrBlank()) {
                    // The vendor response is ";"-separated; which segment holds the value depends on the wording
                    if (status.lowercase(Locale.getDefault()).contains("berhasil")) {
                        tvVendorResponse.setContent(
                            status.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[0].trim { it <= ' ' }
                        )
                    } else if (status.lowercase(Locale.getDefault()).contains("sukses")) {
                        val segments = status.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                        if (segments.size > 1) {
                            tvVendorResponse.setContent(segments[1].trim { it <= ' ' })
                        } else {
                            tvVendorResponse.hide()
                        }
                    } else {
                        tvVendorResponse.hide()
                    }
                } else {
                    tvVendorResponse.hide()
                }
                // The vendor block becomes visible only after the response parsing completes; any
                // exception during parsing hides the whole block instead.
                root.show()
            } catch (e: Exception) {
                root.hide()
                e.printStackTrace()
            }
        }
    }

    /**
     * A single commission is shown as a plain, untiered level, while several become numbered
     * tiers. Example: three items give levels 1, 2 and 3, with hasNext true, true and false, so
     * the last tier has no continuation.
     */
    private fun setCommissions(items: List<TransactionDetail.Commission>?) {
        binding.run {
            if (items.isNullOrEmpty()) llCommission.hide()
            else {
                llCommission.show()
                // Cleared here because the observer only hides llCommission; without this, items
                // from a previous emission would remain.
                llCommissionItems.removeAllViews()
                if (items.size == 1) {
                    val tierLevelView = TierLevelView(requireContext()).apply {
                        setIsTiered(false)
                        setHasNext(false)
                        setName(items[0].value)
                    }
                    llCommissionItems.addView(tierLevelView)
                } else {
                    items.forEachIndexed { index, it ->
                        val tierLevelView = TierLevelView(requireContext()).apply {
                            setIsTiered(true)
                            setHasNext(index < items.size - 1)
                            setLevelName(getString(R.string.info_tiered_level, index + 1))
                            setName(it.value)
                        }
                        llCommissionItems.addView(tierLevelView)
                    }
                }
            }
        }
    }

    /**
     * Adds a rating widget to llContent showing the stored rating. Submitting sends the new value
     * for this transaction through the view model; the text passed to onSubmit is not forwarded.
     */
    private fun addRating(
        rating: Int,
        trxId: String,
        model: TransactionDetail
    ) {
        with(binding) {
            val layoutTransactionRating = LayoutTransactionRating(requireActivity())

            layoutTransactionRating.setRating(rating.toFloat())
            layoutTransactionRating.listener = object : LayoutTransactionRating.RatingListener {
                override fun onSubmit(rating: Float, text: String?) {
                    viewModel.submitRating(model, trxId, rating)
                }
            }

            layoutTransactionRating.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 16.dpToPx()
            }

            llContent.addView(layoutTransactionRating)
        }
    }

    /**
     * The reason is shown only for the exact, case-sensitive statuses "declined" or "failed"
     * together with a non-blank reason; anything else hides it.
     */
    private fun setFailureReason(model: TransactionDetail.Failure?) {
        binding.run {
            if (model != null &&
                !model.status.isNullOrBlank() &&
                (model.status == "declined" || model.status == "failed") &&
                !model.reason.isNullOrBlank()
            ) {
                tvReason.show()
                tvReason.setContent(model.reason)
                tvReason.setContentStyle(Typeface.BOLD)
            } else tvReason.hide()
        }
    }

    /**
     * Skipped when the fragment has no activity; otherwise the bill number and its item list go
     * into the summary container.
     */
    private fun addBillNumber(model: TransactionDetail.Bill) = with(binding) {
        activity?.let {
            BillView(it).apply {
                setBillNumber(model.text)
                buildItemList(model.value)
            }.run {
                llTransactionSummary.addView(this)
            }
        }
    }

    /**
     * Adds one row per payment, yet every row formats the same price amount and the same rate.
     * Only the payment's decimal places, plus its point and rounding flags for the sub-amount,
     * differ between rows.
     */
    private fun addPriceRows(
        model: TransactionDetail.Price?,
        rate: Double?,
        items: List<TransactionDetail.Payment>,
        transactionActionId: String?
    ) {
        with(binding) {
            model?.let {
                items.forEach { item ->
                    val price1 = if (rate == null) {
                        AmountFormatter.formatAmount(
                            it.isPoint,
                            it.isRounded,
                            it.amount,
                            decimalPlaces = item.decimalPlaces
                        )
                    } else {
                        AmountFormatter.formatAmountWithoutCurrency(it.isPoint, it.isRounded, it.amount)
                    }

                    val price2 = if (rate != null) {
                        AmountFormatter.formatAmount(
                            item.isPoint,
                            item.isRounded,
                            rate,
                            decimalPlaces = item.decimalPlaces
                        )
                    } else {
                        null
                    }

                    // A null action is treated as an empty string when asking for the balance
                    // direction.
                    val sign = TransactionUtils.TransactionMapper.getBalanceDirection(transactionActionId.orEmpty())
                    val amountColor = ContextCompat.getColor(
                        requireContext(),
                        if (!price2.isNullOrBlank()) {
                            R.color.text_primary
                        } else {
                            when {
                                sign < 0 -> R.color.text_error
                                sign > 0 -> R.color.text_color_green
                                else -> R.color.text_color_dark_blue
                            }
                        }
                    )

                    TransactionDetailRowView(requireActivity()).apply {
                        setAmount(price1, amountColor)
                        setSubAmount(price2)
                    }.run {
                        llContent.addView(this)
                    }
                }
            }
        }
    }

    /**
     * Builds the order breakdown in the chosen payment's currency and format by dividing the
     * stored amounts by that payment's rate.
     */
    private fun addPriceBreakdown(model: TransactionDetail.Breakdown, payment: TransactionDetail.Payment) {
        with(binding) {
            // An empty item list means no summary view at all, not even the totals.
            if (model.items.isEmpty()) return

            val rate = payment.rate
            // A zero or negative rate falls back to 1, so amounts are never divided by zero or
            // flipped in sign. Example: a subtotal of 300000 with rate 15000 shows 20, and with
            // rate 0 it shows 300000.
            val divisor = if (rate <= 0.0) 1.0 else rate
            val subTotal = model.subTotal / divisor
            val total = model.total / divisor

            val transactionSummaryView = TransactionSummaryView(requireActivity())
            transactionSummaryView.listener = object : TransactionSummaryView.TransactionListener {
                override fun onLinkClick(url: String) {
                    startActivity(
                        WebViewActivity.createIntent(
                            requireActivity(),
                            url,
                            getString(R.string.page_title_transaction_detail)
                        )
                    )
                }

                override fun onTrackingNumberClick(trackingNumber: String) {
                    // Copies the tracking number as plain text and confirms with a toast.
                    val clipboard =
                        activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Tracking Number", trackingNumber))

                    this@TransactionDetailFragment
                        .showFragmentToast(getString(R.string.message_copied_to_clipboard))
                }
            }

            val isPoint = payment.isPoint
            val isRounded = payment.isRounded
            val shipping = model.shipping
            val currency = payment.currency
            val decimalPlaces = payment.decimalPlaces

            transactionSummaryView.setShippingCost(
                shipping?.fee?.let {
                    AmountFormatter.formatPrice(isPoint, isRounded, it / divisor, currency, decimalPlaces)
                }
            )

            transactionSummaryView.setAdditionalFee(
                shipping?.additionalMethodFee?.let {
                    AmountFormatter.formatPrice(isPoint, isRounded, it / divisor, currency, decimalPlaces)
                }
            )

            // The unique code amount is the one figure here that is not divided by the rate.
            transactionSummaryView.setUniqueCode(
                shipping?.uniqueCodeAmount?.let {
                    AmountFormatter.formatPrice(isPoint, isRounded, it, currency, decimalPlaces)
                }
            )

            // A missing discount counts as 0, and the discount row is filled only when the
            // converted value is positive.
            val discount = (model.discount ?: 0.0) / divisor
            transactionSummaryView.setDiscount(
                if (discount > 0.0) {
                    AmountFormatter.formatDiscount(isPoint, isRounded, discount, currency, decimalPlaces)
                } else {
                    null
                }
            )

            transactionSummaryView.setSubTotal(
                AmountFormatter.formatPrice(isPoint, isRounded, subTotal, currency, decimalPlaces)
            )
            transactionSummaryView.setGrandTotal(
                AmountFormatter.formatPrice(isPoint, isRounded, total, currency, decimalPlaces)
            )
            transactionSummaryView.buildItemList(model.items)

            llTransactionSummary.addView(transactionSummaryView)
        }
    }

    /**
     * Appends a bold heading, a subtotal row, a divider, one row per detail entry and a bold
     * two-column total row; the values are preformatted strings shown as given.
     */
    private fun addSummary(subTotal: String?, details: Map<String, String>, totalAmount: String?) {
        with(binding) {
            val context = root.context

            llTransactionSummary.addView(
                createTextView(
                    context,
                    getString(R.string.page_title_order_summary),
                    16f,
                    Typeface.BOLD
                )
            )

            llTransactionSummary.addView(
                createRow(
                    context,
                    context.getString(R.string.sub_total),
                    subTotal,
                    Rect(0.dpToPx(), 6.dpToPx(), 0.dpToPx(), 6.dpToPx()),
                )
            )

            llTransactionSummary.addView(createDivider(context, 0))

            // The second divider is added only when there are detail rows, so an empty map leaves
            // one divider between subtotal and total.
            if (details.isNotEmpty()) {
                for ((key, value) in details) {
                    // A key matching the convenience fee type name, ignoring case, is replaced by
                    // the localized label; other keys are shown verbatim, in the map's iteration
                    // order.
                    val orderSummaryKey = if (key.equals(Constants.FeeType.CONVENIENCE.strName, true)) {
                        getString(R.string.label_convenience_fee)
                    } else key

                    llTransactionSummary.addView(
                        createRow(
                            context,
                            orderSummaryKey,
                            value,
                            Rect(0.dpToPx(), 6.dpToPx(), 0.dpToPx(), 6.dpToPx()),
                        )
                    )
                }

                llTransactionSummary.addView(createDivider(context, 0))
            }

            llTransactionSummary.addView(
                createTwoColumnRow(
                    context,
                    createTextView(
                        context,
                        context.getString(R.string.total_amount),
                        16f,
                        Typeface.BOLD,
                        R.color.text_primary,
                        Gravity.START
                    ),
                    createTextView(
                        context,
                        totalAmount,
                        16f,
                        Typeface.BOLD,
                        R.color.text_primary,
                        Gravity.END
                    ),
                    Rect(0.dpToPx(), 6.dpToPx(), 0.dpToPx(), 6.dpToPx()),
                )
            )
        }
    }

    /**
     * Adds the account info once to the summary container, then one amount view per payment to
     * llContent. Every amount view uses the same transferred amount, received total and fee,
     * differing only in the payment's decimal places and point flag. Nothing is added when the
     * account is null or the fragment has no activity.
     */
    private fun addTransferAccounts(
        model: TransactionDetail.Account?,
        items: List<TransactionDetail.Payment>
    ) = with(binding) {
        model?.let {
            activity?.let { activity ->
                BuybackInfoView(activity).apply {
                    setAccountName(model.accountName)
                    setAccountNumber(model.accountNo)
                    setPhoneNumber(model.phone)
                    setEmail(model.email)
                }.run {
                    llTransactionSummary.addView(this)
                }

                items.forEach { item ->
                    BuybackAmountView(activity).apply {
                        setAmount(
                            AmountFormatter.formatAmount(
                                item.isPoint,
                                amount = model.transferredAmount,
                                decimalPlaces = item.decimalPlaces
                            )
                        )
                        setReceivedAmount(
                            AmountFormatter.formatCurrency(model.totalPriceItems, item.decimalPlaces)
                        )
                        setFee(
                            AmountFormatter.formatFee(model.transferFee, decimalPlaces = item.decimalPlaces)
                        )
                    }.run {
                        llContent.addView(this)
                    }
                }
            }
        }
    }
}
