/*
 * Runs the checkout screen: it lists the cart lines, lets the user set a shipping address, a
 * shipping method, vouchers and custom-field answers, and then passes an order bundle on to the
 * payment screen. All screen state lives in a CheckoutViewModel scoped to the activity, so it
 * outlives this fragment's view. onCreate seeds it with items once. onViewCreated wires clicks and
 * text watchers that push input into the view model, plus observers that redraw each section from
 * its LiveData. Voucher and discount updates are gated on the shipping state, address picking
 * round-trips through AddressActivity, and paying goes through CheckoutSharedViewModel before
 * navigation.
 */
package com.eldarel.catalog.ui.checkout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.eldarel.catalog.CatalogViewModel
import model.CartItem
import shared.CheckoutSharedViewModel
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import app.binding.FragmentCheckoutBinding
import com.eldarel.common.model.network.response.OrdersVoucherCheckResponse
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R.string as AppString
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import app.checkout3.ViewModelFragment
import app.common.ui.AmountFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.AnswerFormatter
import app.common.ui.applyButtonTheme
import app.common.ui.dpToPx
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.newTextWatcher
import app.common.ui.show
import app.common.ui.showFragmentSnackbar
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import app.common.ui.showSnackbarRes
import app.payment.InsufficientVoucherSheet
import app.ui.launch.ChatLauncher
import app.ui.widget.TextInputView
import app.wallet.api.Resource
import order.ui.BaseViewFactory
import kotlinx.coroutines.launch
import viewmodel.CheckoutViewModel
import viewmodel.CheckoutViewModel.AddressState
import viewmodel.CheckoutViewModel.DiscountState
import viewmodel.CheckoutViewModel.EmailState
import viewmodel.CheckoutViewModel.ErrorEvent
import viewmodel.CheckoutViewModel.ShippingState
import shipping.ShippingMethod
import shipping.ShippingType
import customfield.CustomField
import shippingsheet.ShippingSelectionSheet
import livedata.combineWith
import app.checkout.CheckoutAdapter
import viewbinding.viewBinding

/**
 * Returns the activity-scoped view model through getViewModel, and builds fee rows, spacers and
 * custom-field inputs as child views.
 */
class CheckoutFragment : ViewModelFragment<CheckoutViewModel>(R.layout.fragment_checkout), BaseViewFactory {
    companion object {
        /**
         * Tags the AddressActivity launch so onActivityResult can tell its result apart from any
         * other activity result.
         */
        const val REQCODE_ADDRESS = 5123
    }

    private val binding by viewBinding(FragmentCheckoutBinding::bind)
    /**
     * The property's getter would compile to getViewModel and clash with the override below on the
     * JVM, so it is renamed. Because the owner is the activity, every fragment of that activity
     * asking for CheckoutViewModel gets this same instance.
     */
    @get:JvmName("checkoutViewModel")
    private val viewModel by viewModels<CheckoutViewModel>({ requireActivity() })

    override fun getViewModel() = viewModel

    /**
     * Logs the screen each time it becomes visible, with parameters from the selected card's
     * current value, which may still be null.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.instance.logScreen(
            "Checkout",
            AnalyticsTracker.TrackingEvent.cardParams(viewModel.selectedCard.value)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(view, AppString.title_activity_checkout, false)
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The adapter is created only here; the casts to CheckoutAdapter further down depend on
        // this assignment.
        binding.listItem.run {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(dividerItemDecoration)
            adapter = CheckoutAdapter()
        }

        binding.layoutTransaction.setOnClickListener(::onSummaryClick)
        binding.payButtonView.setOnClickListener(::onPayButtonClick)
        binding.bChangeAddress.setOnClickListener(::onChangeAddressClick)
        binding.bChangeShipping.setOnClickListener(::onSelectShippingClick)
        binding.btnCall.setOnClickListener(::onCallClick)
        binding.btnWhatsapp.setOnClickListener(::onSupportClick)
        binding.swipeRefreshLayoutView.setOnRefreshListener { onRefresh() }
        binding.svVoucher.setOnClickListener(::onVoucherPromoClick)
        // Sends the whole email text to the view model on every change. The caret offset read
        // before the update is put back afterward, so the caret stays where the user was typing.
        binding.tvEmail.addTextChangedListener(newTextWatcher {
            val selection = binding.tvEmail.selectionStart
            viewModel.updateEmail(it.toString())
            binding.tvEmail.setSelection(selection)
        })
        // Recipient name and phone go to the view model on each change, as null if the text is
        // null. setText in the Manual address branch also fires these watchers, writing the shown
        // values back.
        binding.etRecipientName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.recipientName.value = s?.toString()
            }
            override fun afterTextChanged(s: Editable) {}
        })
        binding.etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.phoneNumber.value = s?.toString()
            }
            override fun afterTextChanged(s: Editable) {}
        })

        // Hidden removes the email row. The other two states show it and differ only in the red
        // highlight box.
        viewModel.emailState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is EmailState.Hidden -> {
                    binding.llEmail.hide()
                }
                is EmailState.Normal -> {
                    binding.llEmail.show()
                    setHighlighted(false)
                }
                is EmailState.Highlighted -> {
                    binding.llEmail.show()
                    setHighlighted(true)
                }
            }
        }
        // Maps the shipping request state to section visibility. Loading does not touch the error
        // row or the info group, so they keep whatever the previous state left.
        viewModel.shippingState.observe(viewLifecycleOwner) {
            when (it) {
                ShippingState.Idle -> {
                    binding.pbSelectShipping.hide()
                    binding.llShippingMethod.hide()
                    binding.llShippingError.hide()
                }
                is ShippingState.Loading -> {
                    binding.pbSelectShipping.show()
                    binding.llShippingMethod.hide()
                }
                is ShippingState.Loaded -> {
                    // The change button appears only with two or more methods: null or 0 methods
                    // hide it, 1 method hides it, 2 methods show it. The non-null assertion is
                    // reached only when isEmpty is false.
                    val isEmpty = it.methods.isNullOrEmpty()
                    binding.bChangeShipping.visibility = if (isEmpty || it.methods!!.size == 1) View.GONE else View.VISIBLE
                    binding.pbSelectShipping.hide()
                    binding.llShippingMethod.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    binding.llShippingError.hide()
                    binding.gShippingInfo.show()
                }
                is ShippingState.Error -> {
                    binding.bChangeShipping.hide()
                    binding.pbSelectShipping.hide()
                    // On error, the method row stays visible and its content text is reused for
                    // the error message.
                    binding.llShippingMethod.show()
                    binding.llShippingError.show()
                    binding.gShippingInfo.hide()
                    binding.tvContent.setText(AppString.error_no_shipping_method)
                }
            }
        }
        // A null subtitle is skipped, so the last item count stays on screen.
        viewModel.subtitle.observe(viewLifecycleOwner) { subtitle ->
            if (subtitle == null) return@observe
            binding.tvItemCount.text = subtitle
        }
        (binding.listItem.adapter as CheckoutAdapter).apply {
            // This is a plain read of viewModel.items, not an observer, so the adapter gets the
            // list as it stands when the view is created.
            setItems(viewModel.items)
        }
        // Display options are rebuilt from each non-null summary. isPickup is read from the view
        // model at that moment rather than observed.
        viewModel.cartSummary.observe(viewLifecycleOwner) {
            (binding.listItem.adapter as CheckoutAdapter).apply {
                if (it == null) return@apply
                setDisplayOptions(
                    isPromoApplied = it.isPromoApplied(),
                    isTaxIncluded = it.isTaxIncluded(),
                    isPickup = viewModel.isPickup(),
                    amount = it.amount(),
                    currencySymbol = it.currencySymbol(),
                    maxQuantity = it.maxQuantity()
                )
            }
        }
        // Null emissions are ignored, so the refresh spinner and the pay button keep their last
        // state until a real value arrives.
        viewModel.isRefreshing.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.swipeRefreshLayoutView.isRefreshing = it == true
        }
        viewModel.isButtonEnabled.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.payButtonView.isEnabled = it == true
        }
        // With no method selected, the screen shows a choose prompt. With a method selected, it
        // shows the method's name and an estimate-and-fee line.
        viewModel.selectedShipping.observe(viewLifecycleOwner) { method ->
            if (method == null) {
                with(binding) {
                    tvShippingMethod.hide()
                    tvShippingMethodTitle.setText(AppString.label_choose_shipping_method)
                    bChangeShipping.setText(AppString.button_choose)
                    bChangeShipping.applyButtonTheme(false)
                }
            } else {
                with(binding) {
                    bChangeShipping.setText(AppString.button_change)
                    bChangeShipping.applyButtonTheme(true)

                    tvShippingMethod.show()

                    // Name rule: a Tada type uses the regular label, a carrier of "internal" uses
                    // the internal-shipment label, and anything else uses the method's own label.
                    val type = if (method.type == ShippingType.Tada) {
                        getString(AppString.regular)
                    } else {
                        if (method.carrier == "internal") {
                            resources.getString(AppString.label_shipment_internal)
                        } else {
                            method.label
                        }
                    }
                    tvShippingMethod.text = type

                    // Builds the line as estimate, then separator, then price. An estimate kind
                    // not listed appends nothing, and the line is then just the price or the free
                    // label.
                    val content = SpannableStringBuilder().apply {
                        when (val estimate = method.estimate) {
                            is ShippingMethod.Estimate.Single -> {
                                append(
                                    String.format(
                                        resources.getString(AppString.label_estimation_delivery_single),
                                        estimate.hours
                                    )
                                )
                            }
                            is ShippingMethod.Estimate.Range -> {
                                append(
                                    String.format(
                                        resources.getString(AppString.label_estimation_delivery),
                                        estimate.from,
                                        estimate.to
                                    )
                                )
                            }
                            is ShippingMethod.Estimate.SixHours -> {
                                append(resources.getString(AppString.label_max_six_hours))
                            }
                            is ShippingMethod.Estimate.OneHour -> {
                                append(resources.getString(AppString.label_max_one_hour))
                            }
                            else -> {}
                        }
                        // isNotBlank is called on the builder itself, so the bullet is added only
                        // after some estimate text was appended.
                        if (isNotBlank()) append(" \u2022 ")
                        // A fee of 0 or below shows the free label. A positive fee is formatted
                        // with the cart's currency symbol only for pickup; otherwise null is
                        // passed, leaving the symbol to formatPrice.
                        if (method.fee > 0) {
                            val currencyUnit = if (viewModel.isPickup()) {
                                viewModel.cartSummary.value?.currencySymbol()
                            } else {
                                null
                            }
                            val price = AmountFormatter.formatPrice(method.fee, currencyUnit)
                            append(price)
                        } else {
                            append(resources.getString(AppString.label_free))
                        }
                    }
                    tvShippingMethodTitle.text = content
                }
            }
        }
        // Kept across events so that any non-Api error event dismisses the snackbar shown for the
        // last Api error.
        var snackBar: Snackbar? = null
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            if (it is ErrorEvent.Api) {
                // An error with a message is shown in a snackbar, which is stored in snackBar. A
                // message-less error is passed again to handleFragmentErrorState without the
                // callback.
                handleFragmentErrorState(it.error) { error ->
                    val message = error?.message
                    if (message == null) {
                        handleFragmentErrorState(it.error)
                    } else {
                        snackBar = showFragmentSnackbar(message)
                    }
                }
            } else {
                snackBar?.dismiss()
            }
        }
        // Each non-null state first clears the address error, so only the states that set it again
        // end up showing one.
        viewModel.addressState.observe(viewLifecycleOwner) { state ->
            if (state == null) return@observe

            setAddressError(null)
            when (state) {
                // Loading leaves the section exactly as the previous state drew it.
                AddressState.Loading -> Unit
                is AddressState.Hidden -> {
                    binding.llChangeAddress.hide()
                }
                is AddressState.Shown -> {
                    // Every optional part is hidden first, so nothing from a previous Shown state
                    // stays visible. Each sub-case below then shows only its own parts.
                    binding.llChangeAddress.show()
                    binding.bChangeAddress.hide()
                    binding.tvAddressType.hide()
                    binding.tvRecipient.hide()
                    binding.lytFixedAddressInfo.hide()

                    binding.tilRecipientName.hide()
                    binding.tilPhoneNumber.hide()

                    // Any Shown subtype not named in this when, or in the nested one for Error,
                    // reaches the else branch and throws.
                    when (state) {
                        is AddressState.Shown.Selected -> {
                            val saved = state.address
                            when (state) {
                                is AddressState.Shown.Selected.Saved -> {
                                    // A saved address shows its type, address with city, and
                                    // recipient line, with an enabled-style change button.
                                    binding.bChangeAddress.run {
                                        show()
                                        setText(AppString.button_change)
                                        applyButtonTheme(true)
                                    }
                                    binding.tvAddressType.show()
                                    binding.tvAddressType.text = saved.addressType
                                    binding.tvAddress.text = "${saved.address}, ${saved.cityText}"

                                    binding.tvRecipient.show()
                                    binding.tvRecipient.text = "${saved.recipientName} (${saved.phone})"
                                }
                                is AddressState.Shown.Selected.Manual -> {
                                    // A manual address keeps the address fixed, while the
                                    // recipient name and phone are edited inline. Their fields are
                                    // filled from the state.
                                    binding.lytFixedAddressInfo.show()
                                    binding.tvAddress.text = "${saved.address}, ${saved.cityText}"

                                    binding.tilRecipientName.show()
                                    binding.tilPhoneNumber.show()
                                    binding.etRecipientName.setText(state.recipientName)
                                    binding.etPhoneNumber.setText(state.phoneNumber)
                                }
                                else -> Unit
                            }
                        }
                        is AddressState.Shown.NeedsUpdate -> {
                            // Shows the stale address with an update button and the require-update
                            // error. This same address is handed to AddressActivity when the
                            // button is tapped.
                            binding.bChangeAddress.run {
                                show()
                                setText(AppString.button_update)
                                applyButtonTheme(false)
                            }
                            val address = state.address
                            binding.tvAddressType.show()
                            binding.tvAddressType.text = address.addressType
                            binding.tvAddress.text = "${address.address}, ${address.cityText}"

                            binding.tvRecipient.show()
                            binding.tvRecipient.text = "${address.recipientName} (${address.phone})"

                            setAddressError(getString(AppString.error_address_require_update))
                        }
                        is AddressState.Shown.CityNotFound -> {
                            // The city could not be matched, so only the change button and the
                            // error are shown.
                            binding.bChangeAddress.run {
                                show()
                                setText(AppString.button_change)
                                applyButtonTheme(true)
                            }
                            setAddressError(getString(AppString.message_shipping_city_not_found))
                        }
                        AddressState.Shown.New -> {
                            // With no address yet, the address text is cleared and the recipient
                            // row carries the prompt to enter one.
                            binding.bChangeAddress.run {
                                show()
                                setText(AppString.add)
                                applyButtonTheme(false)
                            }
                            binding.tvAddress.text = ""
                            binding.tvRecipient.show()
                            binding.tvRecipient.setText(AppString.hint_enter_shipping_address)
                        }
                        else -> throw IllegalStateException("undefined")
                    }
                }
                is AddressState.Error -> {
                    // A generic error shows a fallback toast. A message error goes to the shared
                    // fragment error handling. In both cases the change button is re-themed
                    // afterward.
                    when (state) {
                        is AddressState.Error.Generic -> {
                            showFragmentToastRes(AppString.something_went_wrong)
                        }
                        is AddressState.Error.Message -> {
                            handleFragmentErrorState(state.error)
                        }
                        else -> throw IllegalStateException("undefined")
                    }
                    binding.bChangeAddress.applyButtonTheme(true)
                }
            }
        }
        // A null list counts as empty and hides the block. The rows are removed and rebuilt on
        // every emission, so they never pile up. Each pair's first and second value fill one row.
        viewModel.fees.observe(viewLifecycleOwner) {
            val fees = it ?: emptyList()
            binding.layoutFees.visibility = if (fees.isEmpty()) View.GONE else View.VISIBLE
            binding.llFees.removeAllViews()
            it?.forEach { pair ->
                binding.llFees.addView(createRow(
                    requireContext(),
                    pair.first,
                    pair.second,
                    Rect()
                ))
            }
        }
        // A null total hides the row; any other value is shown as given.
        viewModel.totalFee.observe(viewLifecycleOwner) {
            if (it == null) {
                binding.lytTotalFee.hide()
            } else {
                binding.lytTotalFee.show()
                binding.tvTotalPayment.text = it
            }
        }
        // True for Idle or Loaded, false for Loading or Error, and null while the state itself is
        // null. It gates the voucher and discount streams below.
        val shippingEnabled = viewModel.shippingState.map { state ->
            state?.let { it == ShippingState.Idle || it is ShippingState.Loaded }
        }
        // Inside this block, viewModel is shadowed by the voucher view model, so every viewModel
        // reference here means the voucher one.
        viewModel.voucherViewModel?.let { viewModel ->
            viewModel.vouchers.combineWith(shippingEnabled, VoucherFilter)
                .observe(viewLifecycleOwner) {
                    // The spinner is hidden before the null check. A null gated by shipping
                    // therefore stops the spinner but leaves the voucher view as it was.
                    if (it is Resource.Loading) {
                        binding.svVoucher.hide()
                        binding.pbVouchers.show()
                    } else {
                        binding.pbVouchers.hide()
                    }

                    if (it == null) return@observe

                    when (it) {
                        is Resource.ResourceSuccess -> {
                            // The voucher view is shown only when the check response reports
                            // itself valid.
                            if (it.data.isValid()) {
                                binding.svVoucher.show()
                            } else {
                                binding.svVoucher.hide()
                            }
                        }
                        is Resource.ErrorState -> {
                            // This one error message hides both the discount row and the voucher
                            // view. Any other error goes to the default handling.
                            handleFragmentErrorState(it) { error ->
                                if (error?.message == "ShopProgramNotAllowVoucher") {
                                    binding.gPriceDiscount.hide()
                                    binding.svVoucher.hide()
                                } else {
                                    handleFragmentErrorState(it)
                                }
                            }
                        }
                        Resource.Loading -> Unit
                    }
                }
            // A non-null selection puts its code and discount on the voucher view; null clears it.
            viewModel.selection.observe(viewLifecycleOwner) {
                if (it != null) {
                    binding.svVoucher.setVoucher(it.code, it.discount)
                } else {
                    binding.svVoucher.clearVoucher()
                }
            }
            viewModel.total.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                binding.svVoucher.setTotal(it)
            }
        } ?: run {
            // Cast so the view extension is used rather than the progress bar's own hide()
            (binding.pbVouchers as View).hide()
            // Without a voucher view model, the spinner, discount row and voucher view are all
            // hidden.
            binding.gPriceDiscount.hide()
            binding.svVoucher.hide()
            (binding.pbVouchers as View).hide()
        }
        // Filtered the same way as vouchers, so discount updates arrive as null, and are skipped,
        // while shipping is Loading or Error.
        viewModel.discountState.combineWith(shippingEnabled, DiscountFilter)
            .observe(viewLifecycleOwner) {
                if (it == null) return@observe

                if (it == DiscountState.Hidden) {
                    binding.gPriceDiscount.hide()
                    binding.shimmerDiscount.hide(false)
                } else if (it is DiscountState.Info) {
                    binding.gPriceDiscount.hide()
                    // For an insufficient voucher, a sheet is shown. Its callback pops back to
                    // onlineRedemptionFragment, keeping that fragment on the stack.
                    InsufficientVoucherSheet(it.amount) {
                        findNavController().popBackStack(R.id.onlineRedemptionFragment, false)
                    }.show(childFragmentManager, "")
                } else if (it is DiscountState.Amount.Applied) {
                    // The shimmer starts only if it is not already running, so repeated Applied or
                    // Removed states do not restart it.
                    if (!binding.shimmerDiscount.isShimmerStarted) {
                        binding.shimmerDiscount.startShimmer(4000L, true)
                    }
                    binding.gPriceDiscount.show()
                    val discount = AmountFormatter.formatDiscount(it.amount, it.currency.symbol, it.currency.code)
                    // The formatted discount is shown with a leading minus sign.
                    binding.tvDiscountPriceAmount.text = "- $discount"
                } else if (it is DiscountState.Amount.Removed) {
                    if (!binding.shimmerDiscount.isShimmerStarted) {
                        binding.shimmerDiscount.startShimmer(4000L, true)
                    }
                    binding.gPriceDiscount.hide()
                } else if (it is DiscountState.Error) {
                    // Prints the stack trace and toasts the error message, or the fallback text
                    // when there is no message.
                    it.error?.printStackTrace()
                    showFragmentToast(it.error?.message ?: getString(AppString.something_went_wrong))
                } else if (it == DiscountState.Reset) {
                    binding.gPriceDiscount.hide()
                     binding.shimmerDiscount.hide(false)
                }
            }
        // Each non-null selected card is passed on to selectCard.
        viewModel.selectedCard.observe(viewLifecycleOwner) { card ->
            card?.let(viewModel::selectCard)
        }
        // Null or empty fields clear and hide the block. Otherwise the views are rebuilt from
        // scratch on each emission, starting with a spacer.
        viewModel.customFields.observe(viewLifecycleOwner) { customFields ->
            if (customFields == null || customFields.isEmpty()) {
                binding.llCustomFields.run {
                    removeAllViews()
                    hide()
                }
            } else {
                binding.llCustomFields.run {
                    removeAllViews()
                    show()
                    addView(createSpacer(requireContext(), 0))
                    customFields.forEach { customField ->
                        addView(
                            createCustomFieldView(customField, object : TextInputView.OnChangeListener {
                                // Stores the trimmed answer both on the CustomField object, which
                                // createCustomFieldView reads back when the views are rebuilt, and
                                // in the view model under its question.
                                override fun onTextChanged(v: TextInputView, text: String?) {
                                    val value = text?.trim()?.toString() ?: ""
                                    customField.answer = value
                                    viewModel.setCustomFieldValue(customField.question, value)

                                    // Empty or blank text shows no error. "12345" shows the
                                    // six-character error, and "123456" clears it. Typing cannot
                                    // go past 6 because of the max length set on the view.
                                    if (value.isNotBlank() && value.length != 6) {
                                        v.setError(getString(AppString.label_must_consist_character, 6))
                                    } else {
                                        v.setError(null)
                                    }
                                }
                            })
                        )
                    }
                }
            }
        }
    }

    /** Sets the lines once per checkout, not each time its view comes back (from the voucher list). */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A line bought at once comes in the arguments; else the catalog's whole cart is checked out.
        val catalog = ViewModelProvider(requireActivity())[CatalogViewModel::class.java]
        // The first creation only: with no arguments, the cart's items are used, or an empty list,
        // and redeem defaults to true. The last argument tells whether the catalog has a store.
        if (savedInstanceState == null) viewModel.setItems(
            arguments?.getParcelable<CartItem>("arg_cart_item")?.let(::listOf) ?: catalog.cartItems().value.orEmpty(),
            arguments?.getBoolean("arg_is_redeem", true) ?: true,
            catalog.catalogStore() != null
        )
        // A digital item's line comes with the number it goes to (a phone, a meter).
        if (savedInstanceState == null) arguments?.getString("arg_custom_input")?.let { viewModel.phoneNumber.value = it }
    }

    /**
     * Each input gets a full-width layout with a 16dp top margin, a formatted title, the answer
     * already stored on the field, a hint and a 6-character limit.
     */
    private fun createCustomFieldView(customField: CustomField, listener: TextInputView.OnChangeListener): TextInputView {
        val context = requireContext()
        val view = TextInputView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).also { it.setMargins(0, 16.dpToPx(), 0, 0) }
        view.setTitle(AnswerFormatter.formatTitle(customField.question))
        view.setContent(customField.answer.orEmpty())
        view.setHint(view.resources.getString(AppString.hint_type_your_answer))
        view.setMaxLength(6)
        view.onChangeListener = listener
        return view
    }

    /**
     * Tapping the summary toggles the discount shimmer.
     */
    private fun onSummaryClick(view: View) {
        binding.shimmerDiscount.toggle()
    }

    /**
     * The pay button stays disabled while the coroutine runs and is re-enabled when it finishes.
     * With a bundle, the shared view model is started with items, vouchers and fees before
     * navigating to payment; without one, a fallback toast is shown.
     */
    private fun onPayButtonClick(view: View) {
        view.isEnabled = false
        lifecycleScope.launch {
            val bundle = viewModel.paymentBundle
            if (bundle != null) {
                ViewModelProvider(requireActivity())[CheckoutSharedViewModel::class.java]
                    .start(viewModel.items, viewModel.selectedVouchers(), viewModel.orderFees(), bundle)
                navigate(R.id.action_physicalCheckoutFragment_to_paymentFragment, bundle)
            } else {
                showFragmentToastRes(AppString.something_went_wrong)
            }
            view.isEnabled = true
        }
    }

    private fun onChangeAddressClick(view: View) {
        // The current address is passed only in the NeedsUpdate state; every other state opens the
        // picker with null.
        val currentAddress = (viewModel.addressState.value as? AddressState.Shown.NeedsUpdate)?.address
        startActivityForResult(
            AddressActivity.newIntent(requireActivity(), true, currentAddress),
            REQCODE_ADDRESS
        )
    }

    /**
     * Only an OK result for the address request that carries data is handled. force_load triggers
     * a full refresh. A missing address extra is ignored, and an address with id 0 or below is
     * rejected with a snackbar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == REQCODE_ADDRESS && data != null) {
            if (data.getBooleanExtra("force_load", false)) {
                viewModel.refresh()
            } else {
                val address = data.getParcelableExtra<ShippingAddress>("selected_address") ?: return
                if (address.id <= 0) {
                    showSnackbarRes(AppString.message_unable_to_use_old_shipping_address)
                } else {
                    viewModel.selectedAddress.value = address
                }
            }
        }
    }

    /**
     * Passes v1 through only when v2 is exactly true. Both false and null give null, which the
     * observers skip.
     */
    object VoucherFilter : (Resource<OrdersVoucherCheckResponse>?, Boolean?) -> Resource<OrdersVoucherCheckResponse>? {
        override fun invoke(v1: Resource<OrdersVoucherCheckResponse>?, v2: Boolean?): Resource<OrdersVoucherCheckResponse>? {
            return if (v2 == true) v1 else null
        }
    }
    object DiscountFilter : (DiscountState?, Boolean?) -> DiscountState? {
        override fun invoke(v1: DiscountState?, v2: Boolean?): DiscountState? {
            return if (v2 == true) v1 else null
        }
    }

    /**
     * The sheet opens only in the Loaded state, with null methods treated as empty and the current
     * method's id preselected. The pick is routed to selectShipping.
     */
    private fun onSelectShippingClick(view: View) {
        val shippingState = viewModel.shippingState.value as? ShippingState.Loaded ?: return
        val methods = shippingState.methods ?: emptyList()
        ShippingSelectionSheet.newInstance(
            methods,
            viewModel.selectedShipping.value?.id
        ) {
            viewModel.selectShipping(it)
        }.show(parentFragmentManager, "")
    }

    private fun onCallClick(view: View) {
        // Hands the fixed number in the literal to ChatLauncher to dial.
        ChatLauncher.dialNumber(requireActivity(), "5550100")
    }

    private fun onSupportClick(view: View) {
        // Opens the contact screen through ChatLauncher, passing null as its second argument.
        ChatLauncher.openContact(requireActivity(), null)
    }

    /**
     * Pull-to-refresh reloads the view model; the isRefreshing observer turns the spinner off
     * again.
     */
    private fun onRefresh() {
        viewModel.refresh()
    }

    private fun onVoucherPromoClick(view: View) {
        // Because the view model is activity-scoped, a voucher chosen on the list screen is still
        // here when this view is recreated.
        navigate(R.id.action_checkoutFragment_to_voucherPromoListFragment)
    }

    /**
     * True sets the red box background on the email field. False passes resource 0, which clears
     * the background.
     */
    private fun setHighlighted(state: Boolean) {
        if (state) {
            binding.tvEmail.setBackgroundResource(com.eldarel.suntory.R.drawable.bg_box_red)
        } else {
            binding.tvEmail.setBackgroundResource(0)
        }
    }

    /**
     * Null or blank text hides the error line; any other text is shown.
     */
    private fun setAddressError(text: String?) {
        if (text.isNullOrBlank()) {
            binding.tvAddressError.hide()
        } else {
            binding.tvAddressError.text = text
            binding.tvAddressError.show()
        }
    }
}
