/*
 * Shows one card's subscription in a full-height bottom sheet and lets the user cancel it, renew
 * it or switch its card payment. The arguments set by newInstance are read once by a private view
 * model, and its card-detail LiveData drives bindDetail, which fills the views and wires the three
 * buttons. Each action returns a LiveData that the sheet observes with its view lifecycle: Loading
 * shows the shared loader, success moves to the next step, and the other states go to a shared
 * handler. Changing payment runs as a key check, then a fee fetch, then the card dialog, then the
 * change request. Renewal first makes sure the user has an e-mail, then opens a payment activity
 * whose OK result closes the sheet.
 */
package app.subscription2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.util.Function
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.liveData
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.eldarel.common.model.app.SubscriptionProgram
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.RequestSubscriptionChangePayment
import com.eldarel.common.model.network.request.SubscriptionCancelRequest
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.CheckKeyResponse
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.common.model.network.response.ResponseSubscriptionChangePayment
import com.eldarel.common.model.remote_config.PaymentSubscription
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.CardData
import com.eldarel.wallet.datasource.model.StripeToken
import com.eldarel.wallet.datasource.network.model.StripeResponse
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import com.eldarel.wallet.ui.payment.PaymentState
import com.xendit.Models.Token
import alerts.SuccessDialog
import app.card2.CardPaymentDialog
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.HtmlContentBuilder
import app.common.ui.TransactionUtils
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.provideViewModel
import app.common.ui.show
import app.common.ui.showFragmentMessage
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import app.common.ui.toSubscriptionProgram
import app.binding.SubscriptionBinding
import app.model.DateFormats
import app.dialogs.ConfirmDialog
import app.dialogs.EmailInputDialog
import json.JsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import app.common.ui.LoadingDialogBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import androidx.lifecycle.map
import android.app.Dialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import repositories.SubscriptionRepository
import app.wallet.api.Resource
import tokens.TokenViewModel
import viewbinding.viewBinding
import java.util.Calendar

class SubscriptionBottomSheet : BottomSheetDialogFragment() {

    /**
     * The binding is taken from the view inflated in onCreateView, so it is only usable between
     * onViewCreated and the destruction of that view.
     */
    private val binding by viewBinding(SubscriptionBinding::bind)

    /**
     * The loading dialog is built once on first use and then shared by every operation: Loading
     * states show it and all other states dismiss it.
     */
    private val loader: Dialog? by lazy {
        LoadingDialogBuilder().build(requireContext())
    }

    /**
     * Lazy because the view model reads the fragment arguments when it is built. It must not be
     * touched before newInstance has set them, or requireArguments throws.
     */
    private val viewModel by lazy {
        provideViewModel(
            CardSubscriptionViewModel(requireArguments())
        )
    }

    private val tokenViewModel: TokenViewModel by viewModel()

    /**
     * Set only through newInstance. It is told when the sheet closes after a cancellation, a
     * payment change or a successful renewal.
     */
    private var listener: Listener? = null
    /**
     * Captured in setupBottomSheet after the first layout and used to set the peek height.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * The dialog's sheet container view, found in onStart so its height can be forced to match the
     * parent.
     */
    private var sheetView: View? = null

    /**
     * Entry point of the payment-change flow. With no program id in the arguments the tap does
     * nothing. Otherwise the key check's states feed onPaymentKeyState, which starts
     * fetchFeesAndPay on success.
     */
    private fun changePayment(detail: CardDetail) {
        val programId = viewModel.programId
        if (programId != null) {
            AnalyticsTracker.getInstance().logEvent(
                "subscription_change_payment",
                buildAnalyticsBundle(detail)
            )

            viewModel.checkPaymentKey(requireContext(), programId)
                .observe(viewLifecycleOwner) { onPaymentKeyState(detail, it) }
        }
    }

    /**
     * Loading toggles the loader. SUCCESS assumes CheckKeyMapper filled in both key and payment.
     * FAILED shows a toast, and no further step runs.
     */
    private fun onPaymentKeyState(detail: CardDetail, state: PaymentState.KeyState) {
        if (state.status == PaymentState.KeyStatus.LOADING) {
            loader?.show()
        } else loader?.dismiss()

        if (state.status == PaymentState.KeyStatus.SUCCESS) {
            fetchFeesAndPay(detail, state.key!!, state.payment!!)
        } else if (state.status == PaymentState.KeyStatus.FAILED) {
            showFragmentToastRes(R.string.message_error_payment_key_failed)
        }
    }

    /**
     * The e-mail is trimmed before it is sent. The resulting states go to onProfileUpdateState,
     * which restarts the renewal check on success.
     */
    private fun createCardToken(detail: CardDetail, email: String) {
        tokenViewModel.createToken(
            email = email.trim()
        ).observe(viewLifecycleOwner)
        {
            onProfileUpdateState(detail, it)
        }
    }

    /**
     * Once the profile update succeeds, observeRenew runs again. renewState then re-fetches the
     * user, who should now have an e-mail, and moves on to the ALLOW branch.
     */
    private fun onProfileUpdateState(detail: CardDetail, result: Resource<*>) {
        if (result is Resource.Loading) loader?.show() else loader?.dismiss()
        if (result is Resource.ResourceSuccess<*>) {
            showFragmentMessage(getString(R.string.message_profile_updated))
            observeRenew(detail)
        }
        handleFragmentGenericState(result)
    }

    /**
     * The cancel request is keyed by the card number only. Nothing is sent if the fragment is no
     * longer attached.
     */
    private fun cancelSubscription(detail: CardDetail) {
        if (context != null) {
            AnalyticsTracker.getInstance().logEvent(
                "subscription_cancel",
                buildAnalyticsBundle(detail)
            )
            val cardNo = detail.number
            viewModel.cancelSubscription(cardNo)
                .observe(viewLifecycleOwner) { onCancelState(it) }
        }
    }

    /**
     * On success, a fragment that is still attached shows a success dialog whose callback closes
     * the sheet. A detached one closes straight away. Failures show the error's message, or a
     * generic text when there is none.
     */
    private fun onCancelState(result: Resource<*>) {
        if (result is Resource.Loading) loader?.show() else loader?.dismiss()
        if (result is Resource.ResourceSuccess<*>) {
            if (context != null) {
                val successDialog = SuccessDialog({ finish() },
                    getString(R.string.label_cancel_subscription),
                    getString(
                        R.string.label_cancel_subscription_miss_you
                    )
                )

                successDialog.show(childFragmentManager, "successDialog")
            } else {
                finish()
            }
        } else
            handleFragmentGenericState(result) {
                showMessage(it?.message ?: getString(R.string.something_went_wrong))
            }
    }

    /**
     * Last step of the payment change: forwards the provider token and its JSON form to the view
     * model and routes the result to onChangePaymentState.
     */
    private fun changePaymentMethod(
        token: String?,
        element: JsonElement?,
        provider: String,
        subscriptionNo: String,
        saveCard: Boolean
    ) {
        viewModel.changePayment(
            token,
            element,
            provider,
            subscriptionNo,
            saveCard
        ).observe(viewLifecycleOwner) { onChangePaymentState(it) }
    }

    /**
     * A successful change closes the sheet through finish. Failures are shown as a toast with the
     * server message or a generic text.
     */
    private fun onChangePaymentState(result: Resource<*>) {
        if (result is Resource.Loading) loader?.show() else loader?.dismiss()
        if (result is Resource.ResourceSuccess<*>) {
            val data = result.data as ResponseSubscriptionChangePayment
            finish()
        } else
            handleFragmentGenericState(result) {
                showFragmentToast(
                    it?.message ?: getString(
                        R.string.something_went_wrong
                    )
                )
            }
    }

    /**
     * Merges the card parameters with the subscription parameters when the arguments carry a
     * subscription. Bundle.putAll lets later keys overwrite earlier ones, so subscription values
     * win on a clash.
     */
    private fun buildAnalyticsBundle(detail: CardDetail): Bundle {
        val bundle = Bundle()
        bundle.putAll(AnalyticsTracker.TrackingEvent.cardParams(detail))
        viewModel.cardSubscription?.let {
            bundle.putAll(AnalyticsTracker.TrackingEvent.subscriptionParams(it))
        }

        return bundle
    }

    /**
     * The listener is notified before dismiss so it can react while the sheet is still attached.
     */
    private fun finish() {
        listener?.onDismissed()
        dismiss()
    }

    /**
     * Null details are ignored. Each non-null emission re-binds the views, logs the screen view
     * and replaces the three click listeners.
     */
    private fun bindDetail(detail: CardDetail?) {
        if (detail == null) return

        bindSubscription(detail)
        AnalyticsTracker.getInstance().logScreen("Subscription", buildAnalyticsBundle(detail))

        binding.cancelSubscriptionButton.setOnClickListener { showCancelConfirm(detail) }
        binding.subscribeNowButton.setOnClickListener { observeRenew(detail) }
        binding.changePaymentButton.setOnClickListener { changePayment(detail) }
    }

    /**
     * Uses the program id from the card detail, not the one in the arguments. Without it the flow
     * stops with a generic error toast.
     */
    private fun fetchFeesAndPay(
        detail: CardDetail,
        apiKey: String,
        payment: PaymentSubscription.Payment
    ) {
        val programId = detail.programId
        if (programId == null) {
            showFragmentToastRes(R.string.something_went_wrong)
            return
        }
        viewModel.fetchFees(payment, programId).observe(viewLifecycleOwner) {
            onFeesLoaded(apiKey, payment, programId, detail, it)
        }
    }

    /**
     * When the fee list arrives, opens the card payment dialog with two callbacks, one per token
     * type. Either callback ends in changePaymentMethod with the subscription number taken from
     * the arguments.
     */
    private fun onFeesLoaded(
        apiKey: String,
        payment: PaymentSubscription.Payment,
        programId: String,
        detail: CardDetail,
        result: Resource<*>
    ) {
        if (result is Resource.Loading) loader?.show() else loader?.dismiss()
        if (result is Resource.ResourceSuccess<*>) {
            val fees = result.data as List<FeesResponse>

            // Turns the token into JSON by serialising it with Gson and parsing the text back into
            // a kotlinx JsonElement. A fixed provider string is used when the payment has no type.
            val onToken: (Token, Boolean, String?) -> Unit = { token, saveCard, expMYY ->
                changePaymentMethod(
                    token.id,
                    JsonProvider.get().parseToJsonElement(Gson().toJson(token)),
                    payment.type ?: "xendit",
                    viewModel.cardSubscription!!.subscriptionNo!!,
                    saveCard
                )
            }
            val cardSubscription = viewModel.cardSubscription
            val subscriptionProgram = cardSubscription?.subscriptionProgram
            // The period text joins count and unit with a space, so a count of 1 and a period of
            // "month" becomes "1 month".
            val cardData = CardData(
                viewModel.programName, subscriptionProgram?.priceText,
                subscriptionProgram?.price, "${
                    subscriptionProgram?.periodCount
                } ${
                    subscriptionProgram?.period
                }",
                null,
                payment.type
            )
            // An empty merchant code is passed when the card has no merchant.
            val merchantCode = detail.merchant?.code ?: ""
            // The second token type is encoded with its own nullable serializer. The Boolean
            // argument is the save-card flag.
            val onStripeToken = { token: StripeToken, i: Boolean ->
                changePaymentMethod(
                    token.id,
                    JsonProvider.get()
                        .encodeToJsonElement(StripeResponse.serializer().nullable, token.response),
                    payment.type ?: "stripe",
                    viewModel.cardSubscription!!.subscriptionNo!!,
                    i
                )
            }

            CardPaymentDialog.newInstance(
                apiKey, onToken, onStripeToken, cardData, programId, fees,
                merchantCode
            ).show(childFragmentManager, "cc-payment")
        }

        // Every state, success included, is also passed on to the shared handler.
        handleFragmentGenericState(result)
    }

    companion object {
        /**
         * The argument keys must match the ones CardSubscriptionViewModel reads. The listener is
         * kept in a field and is not part of the arguments.
         */
        fun newInstance(card: CardDetail, listener: Listener?): SubscriptionBottomSheet {
            return SubscriptionBottomSheet().apply {
                arguments = bundleOf(
                    "arg_cardSubscription" to card.cardSubscription,
                    "arg_program_name" to card.cardName,
                    "arg_programId" to card.programId
                )
                this.listener = listener
            }
        }
    }

    /**
     * Fills every section from the subscription in the arguments and then decides which buttons
     * are visible. Later steps overwrite earlier ones: the single-payment branch retitles the
     * billing-date row set by setBillingDate, and the button rules at the end override the
     * visibility that setPaymentText gave changePaymentButton.
     */
    private fun bindSubscription(detail: CardDetail) {
        viewModel.cardSubscription?.let { subscription ->
            val program = subscription.subscriptionProgram
            val active = subscription.isActive

            setActiveState(active)
            setProgramName(viewModel.programName)
            bindPrice(program?.realPrice, program?.priceText, program?.profit)
            loadImage(program?.imageUrl)
            bindDescription(program?.description)
            setBillingDate(
                DateUtils.formatDate(
                    subscription.nextBillingDate
                )
            )
            // A program that is missing or has no renewable flag counts as renewable, and that
            // hides both the subscribe and the change-payment buttons.
            val isRenewable = program?.isRenewable ?: true

            val payment = subscription.payment
            var isEnabled = false
            var isCreditCard = false

            // The lambda also sets isEnabled and isCreditCard as side effects, so both stay false
            // when the subscription has no payment.
            val paymentText: String? = payment?.let {
                isEnabled = it.isEnabled ?: false
                isCreditCard = it.type.equals("credit_card", true)
                val isExpired = subscription.status.equals("expired", true)

                val message = payment.response?.message
                // A non-blank server message wins. Otherwise the resolved payment type is shown,
                // except that a cash type gives null, and the merchant name is used instead.
                val text = if (!message.isNullOrBlank()) {
                    message
                } else {
                    var type: String? = TransactionUtils.resolveSubscriptionType(payment.type ?: "")
                    if (type.equals("cash", true)) type = null
                    type
                }
                if (!isEnabled) { //single payment
                    // Shows the status block even on an active subscription, which overrides what
                    // setActiveState chose.
                    if (isCreditCard || isExpired) {
                        binding.lStatus.apply {
                            show()
                            setTitle(R.string.label_sad_to_see_you_go)
                            setDescription(R.string.label_subscription_promote_renew)
                        }
                    }

                    // For single payments the row reads as an end date. If the next billing date
                    // is missing or does not parse, the row is hidden.
                    binding.tvBillingDate.apply {
                        DateFormats.parseDate(
                            subscription.nextBillingDate ?: ""
                        )?.also { cal ->
                            show()
                            setTitle(resources.getString(R.string.label_ends_on))
                            setContent(DateUtils.formatDefaultDate(cal.unixMillis))
                        } ?: hide()
                    }
                }
                text
            }

            setPaymentText(paymentText ?: detail.merchant?.name)

            val daysAfter7days = DateUtils.getDaysSince(subscription.nextBillingDate)
            // Cancel is offered only for an active subscription with payment enabled.
            binding.cancelSubscriptionButton.isVisible = isEnabled && active
            // Example: active, payment not enabled, not a credit card, a daysAfter7days value of
            // 10, not renewable. The inner test is true, so the button is hidden. With a value of
            // 5 it would show. Any renewable program hides it.
            binding.subscribeNowButton.isGone =
                (active && (isEnabled || (!isCreditCard && daysAfter7days > 7))) || isRenewable
            binding.changePaymentButton.isVisible = (isEnabled && isCreditCard) && active && !isRenewable
        }
    }

    /**
     * Each call starts a new user fetch. It runs from the subscribe button and again after a
     * successful profile update.
     */
    private fun observeRenew(detail: CardDetail) {
        viewModel.renewState().observe(viewLifecycleOwner) { onRenewState(detail, it) }
    }

    /**
     * With no e-mail, the user is asked for one and the flow continues in createCardToken. With an
     * e-mail, a renewal form is built and the payment activity is started with request code 1,
     * which onActivityResult checks.
     */
    private fun onRenewState(detail: CardDetail, state: PaymentState.RenewState) {
        if (state.type == PaymentState.RenewType.REQUEST_EMAIL) {
            if (context != null) {
                val activity = requireActivity()
                // No e-mail on the profile yet: ask for one before renewing
                val dialog = EmailInputDialog(
                    activity, object : EmailInputDialog.EmailDialogListener {
                        override fun onCancel() {

                        }

                        override fun onSubmit(email: String) {
                            createCardToken(detail, email)
                        }
                    }
                )

                dialog.show()
            }
        } else if (state.type == PaymentState.RenewType.ALLOW) {
            // An ALLOW state without a user stops here silently.
            val user = state.user ?: return
            val email = user.email
            val loyalty = detail.loyalty
            // The loyalty customer's name and phone are preferred over the account's own, one
            // field at a time.
            val name = loyalty?.customer?.name ?: user.name
            val phone = detail.loyalty?.customer?.phone ?: user.phone

            AnalyticsTracker.getInstance().logEvent(
                "subscription_renew",
                buildAnalyticsBundle(detail)
            )

            val renewalItem = CustomerFormRequest(name = name, email = email, phone = phone)
            val cardSubscription = detail.cardSubscription
            val subscriptionCardProgram: SubscriptionProgram? =
                cardSubscription?.subscriptionProgram?.toSubscriptionProgram()

            val merchant = detail.merchant
            val merchantName = merchant?.name
            val programId = viewModel.programId
            // The program must convert to a SubscriptionProgram, and a program id must be present.
            // Otherwise a generic error toast is shown.
            if (subscriptionCardProgram != null && programId != null) {
                val intent = SubscriptionPaymentActivity.createIntent(
                    requireActivity(),
                    subscriptionCardProgram,
                    programId,
                    viewModel.programName,
                    "subscriptionRenewal",
                    "own_card", renewalItem,
                    detail.number,
                    detail.merchant?.code,
                    merchantName
                )
                startActivityForResult(intent, 1)
            } else showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    /**
     * An empty or null value hides the billing-date row instead of showing a blank.
     */
    private fun setBillingDate(value: String?) {
        if (TextUtils.isEmpty(value)) binding.tvBillingDate.hide() else {
            binding.tvBillingDate.show()
            binding.tvBillingDate.setContent(value)
        }
    }

    /**
     * Glide is bound to this fragment's lifecycle, and the placeholder drawable is shown until the
     * image is loaded.
     */
    private fun loadImage(url: String?) = binding.image.let {
        Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.no_image_default)
            .into(it)
    }

    /**
     * The payment row and the change-payment button are shown or hidden together. bindSubscription
     * may then change the button again.
     */
    private fun setPaymentText(value: String?) {
        if (value.isNullOrBlank()) {
            binding.tvPayment.hide()
            binding.changePaymentButton.hide()
        } else {
            binding.tvPayment.show()
            binding.changePaymentButton.show()
            binding.tvPayment.setContent(value)
        }
    }

    /**
     * Passes the three price strings to the price layout as they are, nulls included.
     */
    private fun bindPrice(realPrice: String?, price: String?, profit: String?) =
        binding
            .subscriptionPrice
            .also { layoutSubscriptionPrice ->
                layoutSubscriptionPrice.setRealPrice(realPrice)
                layoutSubscriptionPrice.setPrice(price)
                layoutSubscriptionPrice.setProfit(profit)
            }


    private fun setProgramName(value: String?) = binding.tvProgramName.setText(value)

    /**
     * Runs only while a context is attached. An active subscription titles the date row as the
     * next billing date and hides the status block; an inactive one uses the last billing date and
     * shows the block.
     */
    private fun setActiveState(active: Boolean) = context?.also {
        binding.subscriptionStatus.setActive(active)
        binding.tvBillingDate.setTitle(
            it.resources.getString(
                if (active) R.string.label_next_billing_date
                else R.string.label_last_billing_date
            )
        )
        binding.lStatus.isVisible = !active
    }

    /**
     * Non-blank HTML is wrapped by HtmlContentBuilder and loaded with no base URL. Blank content
     * hides both the label and the WebView.
     */
    private fun bindDescription(htmlContent: String?) {
        if (!htmlContent.isNullOrBlank()) {
            val wevView = binding.wvDescription
            if (wevView != null) {
                val builder = HtmlContentBuilder(binding.root.resources)
                wevView.loadDataWithBaseURL(null, builder.toHtml(htmlContent), "text/html", "UTF-8", null)
                val mySettings: WebSettings = wevView.getSettings()
                mySettings.setAllowFileAccess(true)
                wevView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)

                wevView.webViewClient = object : WebViewClient() {
                    // Every link tap is handed to an external ACTION_VIEW intent, and returning
                    // true keeps the WebView on the description.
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
                wevView.show()
            }
        } else {
            binding.lbDescription.hide()
            binding.wvDescription.hide()
        }
    }

    /**
     * The plain message is used unless the payment is enabled. In that case the recurring message
     * gets the day before the next billing date, so a billing date on day 15 shows day 14.
     */
    private fun showCancelConfirm(detail: CardDetail) {
        viewModel.cardSubscription?.let { subscription ->
            val context = requireContext()

            var label = getString(R.string.label_cancel_subscription_desc)
            subscription.let {
                if (it.payment?.isEnabled == true) {
                    label = String.format(
                        getString(
                            R.string.label_cancel_subscription_recurring
                        ), DateUtils.formatCalendar(
                            Calendar.getInstance().apply {
                                timeInMillis = DateUtils.toEpochMillis(
                                    subscription.nextBillingDate
                                )
                                add(Calendar.DAY_OF_MONTH, -1)
                            }

                        )
                    )
                }
            }

            ConfirmDialog(
                context,
                R.drawable.vec_icon_humbs_round_yellow,
                getString(R.string.label_are_you_sure),
                label,
                getString(R.string.label_text_no),
                getString(R.string.label_text_yes), object : ConfirmDialog.ConfirmDialogListener {
                    override fun onPositiveClick() {

                    }

                    // The negative callback is the one that runs cancelSubscription; the positive
                    // callback does nothing.
                    override fun onNegativeClick() {
                        cancelSubscription(detail)
                    }
                }
            ).show()
        }
    }

    /**
     * Clears the background of the view's parent, which is assumed to be non-null here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the renewal activity started in onRenewState. Only an OK result closes
        // the sheet and notifies the listener.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            listener?.onDismissed()
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with AppTheme applied through a cloned inflater, whatever theme
        // the dialog itself uses.
        val contextThemeWrapper = ContextThemeWrapper(
            context,
            R.style.AppTheme
        )
        val cloneInContext = inflater.cloneInContext(contextThemeWrapper)
        return cloneInContext.inflate(R.layout.bottom_sheet_subscription, container, false)
    }

    /**
     * Forces the sheet container to full height, then defers the behaviour setup until after the
     * next layout pass by posting it on the view.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            sheetView = findViewById(com.instabug.all.R.id.design_bottom_sheet)
            sheetView?.layoutParams?.let {
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        view?.let { view ->
            view.post {
                setupBottomSheet(view)
            }
        }
    }

    /**
     * Assumes the fragment view sits directly inside a CoordinatorLayout child with a
     * BottomSheetBehavior. Otherwise the casts throw.
     */
    private fun setupBottomSheet(view: View) {
        val parent = view.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behaviour = params.behavior

        bottomSheetBehavior = behaviour as BottomSheetBehavior<*>?

        scheduleSheetExpand()
    }

    /**
     * Forces the full-height layout again before the delayed peek-height update.
     */
    private fun scheduleSheetExpand() {
        sheetView?.layoutParams?.let {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Wait for the sheet to be laid out before using its measured height
        Handler().postDelayed({
            expandSheet()
        }, 200)
    }

    /**
     * Setting the peek height to the measured height of the content opens the sheet at the size of
     * its content. Nothing happens if the view is already gone.
     */
    private fun expandSheet() {
        view?.apply {
            bottomSheetBehavior?.peekHeight = measuredHeight
        }
    }

    /**
     * The card detail is the only thing that triggers binding. Each emission runs bindDetail.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.cardDetail.observe(viewLifecycleOwner) { bindDetail(it) }
    }

    interface Listener {
        fun onDismissed()
    }

    /**
     * Skips empty messages, and does nothing when the fragment is detached.
     */
    fun showMessage(message: String) {
        context?.let { ctx ->
            if (!TextUtils.isEmpty(message))
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Takes its state from the argument bundle once, at construction. Every operation returns a
     * repository LiveData that the sheet observes.
     */
    private class CardSubscriptionViewModel(argument: Bundle) : BaseCardDetailFragment.BaseViewModel() {
        val subscriptionRepository = SubscriptionRepository(merchantWalletApi)
        val cardSubscription = argument.getParcelable<CardDetailResponse.CardSubscription?>("arg_cardSubscription")
        val programName = argument.getString("arg_program_name")
        val programId = argument.getString("arg_programId")

        fun cancelSubscription(cardNo: String) = subscriptionRepository.cancelSubscription(
            SubscriptionCancelRequest(cardNo)
        )

        fun changePayment(
            token: String?,
            element: JsonElement?,
            channel: String,
            subscriptionNo: String,
            saveCard: Boolean
        ) = subscriptionRepository.changePayment(
            RequestSubscriptionChangePayment(
                token,
                element,
                channel,
                subscriptionNo, saveCard
            )
        )

        fun fetchFees(payment: PaymentSubscription.Payment, programId: String) =
            subscriptionRepository.fetchFees(payment, programId)


        /**
         * Turns the repository's key response into the three-state KeyState that onPaymentKeyState
         * expects.
         */
        fun checkPaymentKey(context: Context, programId: String) =
            subscriptionRepository.checkPaymentKey(programId).map(CheckKeyMapper(context)::apply)

        /**
         * Loading becomes LOADING. Success becomes SUCCESS with the key and a credit-card payment
         * whose type is the id of the first response payment typed "credit_card", or null when
         * there is none. Every other state becomes FAILED.
         */
        class CheckKeyMapper(val context: Context) :
            Function<Resource<CheckKeyResponse>, PaymentState.KeyState> {
            override fun apply(resource: Resource<CheckKeyResponse>): PaymentState.KeyState {
                return if (resource is Resource.Loading) {
                    PaymentState.KeyState(PaymentState.KeyStatus.LOADING)
                } else {
                    if (resource is Resource.ResourceSuccess<*>) {
                        val data = resource.data as CheckKeyResponse
                        val value = data.payments?.find { it.type == "credit_card" }
                        PaymentState.KeyState(
                            PaymentState.KeyStatus.SUCCESS, data.key,
                            PaymentSubscription.Payment(
                                "credit_card",
                                context.getString(R.string.label_payment_credit_card),
                                true, data.cardNumber,
                                type = value?.id
                            )
                        )
                    } else PaymentState.KeyState(PaymentState.KeyStatus.FAILED)
                }
            }

        }

        /**
         * Fetches the user on the IO dispatcher and emits one state. A null user or a blank e-mail
         * gives REQUEST_EMAIL; otherwise ALLOW is emitted with the user attached.
         */
        fun renewState() = liveData(Dispatchers.IO) {
            val user = subscriptionRepository.fetchUser()
            if (user?.email.isNullOrBlank()) {
                emit(PaymentState.RenewState(PaymentState.RenewType.REQUEST_EMAIL))
            } else {
                emit(PaymentState.RenewState(PaymentState.RenewType.ALLOW, user))
            }
        }
    }
}
