/*
 * Drives a screen where the user turns points or balance into an item, configured at creation by
 * an Item and an optional member passed through createArguments. The screen reads all data from a
 * PointExchangeViewModel scoped to the catalog point-exchange navigation graph and observes its
 * LiveData. Each observer only updates views. User input is written back into the view model: the
 * clamped amount, the recipient phone, and choices made on other destinations. The item's
 * integration process picks one of two flows: a recipient-phone flow with prefilled suggestions,
 * or a member flow showing member and balance. The exchange button confirms in a dialog and then
 * either submits directly or opens a fee bottom sheet.
 */
package com.eldarel.catalog.ui.category.pointExchange

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import viewbinding.viewBinding
import com.google.android.material.textfield.TextInputEditText
import app.binding.FragmentPointExchangeBinding
import com.eldarel.catalog.ui.category.pointExchange.sucess.PointExchangeSuccessFragment
import com.eldarel.suntory.catalog.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.common.widget.PhoneNumberInputFragment
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.Item.IntegrationProcess
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.model.PhoneNumber
import com.eldarel.wallet.ui.common.voucher.WebContentBottomSheet
import app.dialogs.ConfirmationDialogFragment
import member.DetailEntity
import app.wallet.api.Resource
import app.deeplink.RoundingHelper
import app.common.ui.NumberFormatter
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.loadUrlInto
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.showFragmentToast
import viewmodel.PointExchangeViewModel
import watcher.AmountTextWatcher
import com.eldarel.suntory.R as AppR

class PointExchangeFragment :
    BaseFragment(R.layout.fragment_point_exchange) {

    private val binding by viewBinding(FragmentPointExchangeBinding::bind)

    /**
     * Scoping to the navigation graph lets destinations that request the same graph scope share
     * this view model and its selected payment, member and amount.
     */
    private val viewModel: PointExchangeViewModel by navGraphViewModels(R.id.catalog_point_exchange_navigation) {
        // The item argument is mandatory: `!!` throws if createArguments was not used. This lambda
        // only runs when the graph-scoped view model is first created, so later fragment instances
        // reuse the existing one.
        val item = requireArguments().getParcelable<Item>(ARG_ITEM)!!
        val member = requireArguments().getParcelable<DetailEntity>(ARG_MEMBER)
        ViewModelFactory(item, member)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.also {
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val title = toolbar.findViewById<TextView>(R.id.titleToolbar)
        // Falls back to the view model's fallback name, or an empty string, when the item has no
        // title. The same text is reused for the item label and the confirmation dialog.
        val itemText = viewModel.item.title ?: viewModel.fallback.name.orEmpty()
        title.text = itemText

        toolbar.setNavigationIcon(AppR.drawable.ic_24_chevron_left_app_bar_foreground)
        toolbar.setNavigationOnClickListener(::onBackButtonClick)

        ivItem.loadUrlInto(viewModel.item.imageUrls.firstOrNull())
        tvItemName.text = itemText

        // One watcher instance is shared by the amount-state, exchange-click and focus handlers,
        // so they all read the same parsed value.
        val amountListener = AmountTextWatcher(etAmount)
        etAmount.addTextChangedListener(amountListener)

        val process = viewModel.integrationProcess
        when (process) {
            IntegrationProcess.Phone -> {
                lytMember.hide()
                lytRecipientPhone.show()
                val vendor = viewModel.item.vendor?.name
                if (!vendor.isNullOrBlank()) {
                    tvManualInfo.show()
                    tvManualInfo.text = getString(
                        AppR.string.label_info_point_exchange,
                        vendor
                    )
                }
                val inputPhone = childFragmentManager.findFragmentById(R.id.etRecipientPhone) as PhoneNumberInputFragment
                inputPhone.setPhoneNumberListener { phoneNumber ->
                    viewModel.recipientPhone.value = phoneNumber
                }

                // Waits until the fragment is resumed. If the view model already holds a
                // recipient, the prefill is skipped, so a number chosen earlier survives view
                // recreation.
                lifecycleScope.launchWhenResumed {
                    if (viewModel.recipientPhone.value != null) {
                        return@launchWhenResumed
                    }

                    // Prefill order: the first recent phone is selected and all recent phones
                    // become suggestions. With none, the user's profile phone is used, selected if
                    // PhoneNumber.parse accepts it and otherwise put in as raw text. A blank
                    // profile phone leaves the field empty.
                    val recentPhones = viewModel.loadRecentPhones()
                    if (!recentPhones.isNullOrEmpty()) {
                        inputPhone.selectPhoneNumber(recentPhones.first().phoneNumber)
                        inputPhone.setSuggestions(recentPhones.map { it.phoneNumber })
                    } else {
                        val phoneNumberString = viewModel.loadUser()?.phone

                        if (phoneNumberString.isNullOrBlank()) {
                            return@launchWhenResumed
                        }

                        val phoneNumber = PhoneNumber.parse(phoneNumberString)
                        if (phoneNumber != null) {
                            inputPhone.selectPhoneNumber(phoneNumber)
                        } else {
                            inputPhone.setPhoneNumberText(phoneNumberString)
                        }
                    }

                }
            }
            IntegrationProcess.Member -> {
                lytMember.show()
                lytRecipientPhone.hide()
                tvManualInfo.hide()

                llMemberInfo.setOnClickListener {
                    onMemberClick(it)
                }
                viewModel.selectedMember.observe(viewLifecycleOwner, ::onMemberChanged)
                viewModel.balance.observe(viewLifecycleOwner, ::onBalanceChanged)
            }
            is IntegrationProcess.Unknown -> {
                // For an unrecognised process neither the member nor the phone layout is toggled;
                // only a toast with the raw value is shown.
                showFragmentToast(getString(AppR.string.something_went_wrong) + "\nundefined integrationProcess of ${process.value}")
            }
        }

        btnExchange.setOnClickListener {
            onExchangeClick(amountListener, itemText, it)
        }

        etAmount.setOnKeyListener(::onAmountKey)

        // The detail button appears only when the item or fallback has a non-blank description,
        // matching what onDetailClick will send.
        val description = viewModel.item.description ?: viewModel.fallback.description
        if (!description.isNullOrBlank()) {
            bSeeDetail.show()
            tvDescriptionTrigger.setOnClickListener(::onDetailClick)
        } else {
            bSeeDetail.hide()
        }

        viewModel.uiState.observe(viewLifecycleOwner, ::onStateChanged)
        viewModel.amountState.observe(viewLifecycleOwner) {
            onAmountStateChanged(amountListener, it)
        }
        viewModel.pointsState.observe(viewLifecycleOwner, ::onPointsChanged)
        viewModel.exchangeRule.observe(viewLifecycleOwner) {
            // The process is passed along so the rule text can add the phone-only delivery line.
            onRuleChanged(it, process)
        }
        viewModel.buttonEnabled.observe(viewLifecycleOwner, ::onButtonEnabledChanged)
    }

    private fun onBackButtonClick(v: View) = with(binding) {
        etAmount.clearFocus()
        activity?.onBackPressed()
    }

    private fun onRuleChanged(
        rule: PointExchangeViewModel.ExchangeRule?,
        process: IntegrationProcess
    ) = with(binding) {
        // Builds a bulleted list from the rule: the minimum amount, the conversion equation, the
        // required multiple and, for the phone flow only, a fourth line. For example, a conversion
        // of 100 to 1 with minimum 500 gives bullets showing 500, then 100 and 1 with the rule's
        // labels, then a multiple of 100, all formatted by NumberFormatter.
        if (rule == null) return@with

        val ratio = NumberFormatter.formatAmount(rule.conversion.fromAmount)
        val result = NumberFormatter.formatAmount(rule.conversion.toAmount)
        val minimum = NumberFormatter.formatAmount(rule.minimumAmount)

        val messageBuilder = SpannableStringBuilder()

        messageBuilder.append("◦ ")

        val minimumMessage = getString(AppR.string.error_minimum_to_be_converted_value) + " " + minimum
        messageBuilder.append(minimumMessage)

        messageBuilder.append("\n◦ ")

        val equationMessage = "$ratio ${rule.fromPoints} = $result ${rule.toCurrency}"
        messageBuilder.append(equationMessage)

        messageBuilder.append("\n◦ ")

        val ratioMessage = getString(AppR.string.info_amount_must_be_multiple_of_x).format(ratio)
        messageBuilder.append(ratioMessage)

        if (process == IntegrationProcess.Phone) {
            messageBuilder.append("\n◦ ")
            val pointMessage = getString(AppR.string.info_point_will_be_recieved_2x24)
            messageBuilder.append(pointMessage)
        }

        // Copies the builder into an immutable SpannedString before handing it to the view.
        tvInfo.text = SpannedString(messageBuilder)
    }

    private fun onButtonEnabledChanged(enabled: Boolean?) = with(binding) {
        // A null value is ignored, so the button keeps its previous enabled state.
        if (enabled == null) return@with
        btnExchange.isEnabled = enabled
    }

    private fun onStateChanged(state: PointExchangeViewModel.UiState?) = with(binding) {

        // Loading hides the balance, payment and bottom views behind the loader. Success wires the
        // payment row. Error passes the message to handleFragmentGenericState. A null or other
        // state only hides the loader.
        when (state) {
            is PointExchangeViewModel.UiState.Loading -> {
                tvBalanceName.makeInvisible()
                tvBalanceAmount.hide()
                tvBalanceDecrease.makeInvisible()
                ivBrand.makeInvisible()
                bSelectBalance.makeInvisible()
                clBottom.hide()
                tvAwardAdd.hide()
                tvPaymentChoose.hide()
                bSelectBalance.hide()
                tvCurrentPoint.hide()
                superLoading.showLoading()
            }
            is PointExchangeViewModel.UiState.Success -> {
                superLoading.hideLoading()
                val externalPayments = state.payments

                // The payment row opens the picker only when there is more than one payment;
                // otherwise its listener is cleared.
                if (externalPayments.size > 1) {
                    llPayment.setOnClickListener {
                        navigate(R.id.action_pointExchangeFragment_to_pointExchangeSelectPaymentBottomSheet)
                    }
                } else {
                    llPayment.setOnClickListener(null)
                }

                // Payment changes are rendered against the payment list of this Success state,
                // which decides whether the select-balance control appears.
                viewModel.selectedPayment.observe(viewLifecycleOwner) { payment ->
                    onPaymentChanged(externalPayments, payment)
                }
            }
            is PointExchangeViewModel.UiState.Error -> {
                superLoading.hideLoading()
                handleFragmentGenericState(state.message)
            }
            else -> {
                superLoading.hideLoading()
            }
        }
    }

    private fun onPaymentChanged(externalPayments: List<Payment2>, payment: Payment2?) = with(binding) {
        ivBrand.show()
        tvBalanceName.show()

        // With no payment selected, a prompt and plus icon are shown and the row's click is fired.
        // This opens the picker only when onStateChanged set a listener (more than one payment);
        // with a null listener callOnClick does nothing.
        if (payment == null) {
            tvPaymentChoose.show()
            ivBrand.setImageDrawable(ContextCompat.getDrawable(root.context, AppR.drawable.ic_24_plus_light_grey))
            tvBalanceName.setText(AppR.string.label_choose_external_payment)
            llPayment.callOnClick()
            return@with
        } else {
            tvPaymentChoose.hide()
            clBottom.show()

            if (externalPayments.size > 1) {
                bSelectBalance.show()
            } else {
                bSelectBalance.hide()
            }

            // Internal payments load their icon from a URL and Drawable payments from a resource
            // id; the name is set for both.
            when (payment) {
                is Payment2.Internal -> {
                    ivBrand.loadUrlInto(payment.image)
                }
                is Payment2.Drawable -> {
                    ivBrand.setImageResource(payment.resId)
                }
            }
            tvBalanceName.text = payment.name

            // The balance text appears only for an Internal payment with a non-blank strValue;
            // every other case hides it.
            val strValue = (payment as? Payment2.Internal)?.strValue

            if (!strValue.isNullOrBlank() && payment is Payment2.Internal) {
                tvBalanceAmount.show()
                tvBalanceAmount.text = payment.strValue
            } else {
                tvBalanceAmount.hide()
            }

            // The member's current points are shown only in the member flow.
            if (viewModel.integrationProcess == IntegrationProcess.Member) {
                tvCurrentPoint.show()
            } else {
                tvCurrentPoint.hide()
            }
            // Ends the else branch with Unit so the whole if expression, and therefore the
            // function, evaluates to Unit.
            Unit
        }
    }

    private fun onAmountStateChanged(
        amountListener: AmountTextWatcher,
        amountState: PointExchangeViewModel.AmountState?
    ) = with(binding) {
        // Each new amount state rebinds the watcher. Its max is updated, and its callback pushes a
        // normalised amount into the view model without touching the field text.
        if (amountState == null) return@with

        val step = amountState.step
        val min = amountState.min
        val max = amountState.max

        amountListener.setMax(max)
        amountListener.setCallback { old, new ->
            if (new == null) return@setCallback

            // Clamps before rounding: with min 100 and max 1000, a typed 40 becomes 100 and 5000
            // becomes 1000. Values in range go through RoundingHelper.roundDownTo with the step.
            val roundAmount = when {
                new < min -> min
                new > max -> max
                else -> RoundingHelper.roundDownTo(new, step)
            }

            viewModel.amount.value = roundAmount
        }

        // Resets the field to the minimum whenever the amount rules change, discarding what was
        // typed.
        etAmount.setText(NumberFormatter.formatAmount(min))

        etAmount.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // When focus leaves the field, the text is rewritten with the same clamp-and-round
                // rule. Unparseable or empty input counts as 0.0 and therefore becomes the
                // minimum.
                val current = amountListener.value ?: 0.0
                val goodAmount = when {
                    current < min -> min
                    current > max -> max
                    else -> RoundingHelper.roundDownTo(current, step)
                }
                etAmount.setText(NumberFormatter.formatAmount(goodAmount))
            }
        }
    }

    private fun onPointsChanged(state: PointExchangeViewModel.PointsState?) = with(binding) {
        if (state == null) return@with

        val exchangeAmount = state.exchangeAmount
        val awardAmount = state.awardPoints

        // The deduction line shows only for a positive amount that is actually deducted, prefixed
        // with a minus sign. The award line shows for any positive award, prefixed with a plus
        // sign.
        if (exchangeAmount > 0 && state.isDeducted) {
            tvBalanceDecrease.show()
            val amountText = NumberFormatter.formatAmount(exchangeAmount)
            tvBalanceDecrease.text = "-$amountText"
        } else {
            tvBalanceDecrease.hide()
        }

        if (awardAmount > 0) {
            tvAwardAdd.show()
            val amountText = NumberFormatter.formatAmount(awardAmount)
            tvAwardAdd.text = "+$amountText"
        } else {
            tvAwardAdd.hide()
        }
    }

    private fun onMemberClick(v: View) = with(binding) {
        etAmount.clearFocus()

        // With more than one known member a selection dialog opens. With one, none, or a list not
        // yet loaded, the manual member-input destination opens instead.
        if ((viewModel.members.value?.size ?: 0) > 1) {
            navigate(R.id.action_pointExchangeFragment_to_selectMemberDialog)
        } else {
            navigate(R.id.action_pointExchangeFragment_to_pointExchangeMemberInput)
        }
    }

    private fun onMemberChanged(member: DetailEntity?) = with(binding) {
        if (member == null) return@with

        tvMemberName.text = member.name
        tvMemberCode.text = "GA ID. ${member.gaId}"
        tvCurrentPoint.text = NumberFormatter.formatAmount(member.points)
    }

    private fun onBalanceChanged(balance: Double?) = with(binding) {
        if (balance == null) return@with
        tvBalance.text = NumberFormatter.formatAmount(balance)
    }

    private fun onExchangeClick(
        amountListener: AmountTextWatcher,
        itemName: String,
        v: View
    ) = with(binding) {
        // Any missing piece (points state, parsed amount, selected payment, payment name or card)
        // silently aborts without showing a dialog.
        val pointsState = viewModel.pointsState.value ?: return@with
        val amount = amountListener.value ?: return@with
        val exchangePayment = viewModel.selectedPayment.value ?: return@with
        val paymentName = viewModel.selectedNameText ?: return@with

        val card = viewModel.card.value ?: return@with

        ConfirmationDialogFragment.build {

            setTitle(getString(AppR.string.confirmation))

            // When the typed amount equals the computed exchange amount, a short confirmation is
            // shown. Otherwise the dialog spells out the adjusted exchange amount, target amount,
            // award points, item and payment.
            if (amount == pointsState.exchangeAmount) {
                val content = getString(AppR.string.dialog_confirmation_exchange).format(paymentName)
                setContent(content)
            } else {
                val content = getString(AppR.string.dialog_confirmation_exchange_updated_new)
                    .format(
                        NumberFormatter.formatAmount(pointsState.exchangeAmount),
                        NumberFormatter.formatAmount(pointsState.exchangeTarget.amount),
                        NumberFormatter.formatAmount(pointsState.awardPoints),
                        itemName,
                        paymentName,
                    )

                setContent(content)
            }

            setPositiveText(getString(AppR.string.btn_yes_exchange))
            setNegativeText(getString(AppR.string.cancel))

            setPositiveAction {
                // Only an Internal payment on a card without a custom checkout field is submitted
                // here. Every other combination continues in the fee bottom sheet.
                if (exchangePayment is Payment2.Internal && card.customCheckoutField == null) {
                    viewModel.submitExchange { state ->
                        if (state is Resource.Loading) {
                            loader?.show()
                        } else {
                            loader?.hide()
                        }

                        if (state is Resource.ResourceSuccess) {
                            val data = state.data
                            val args = PointExchangeSuccessFragment.create(
                                data,
                                exchangePayment
                            )
                            navigate(R.id.action_pointExchangeFragment_to_pointExchangeSuccessFragment, args)
                        } else {
                            handleFragmentGenericState(state)
                        }
                    }
                } else {
                    navigate(R.id.action_pointExchangeFragment_to_pointExchangeFeeBottomSheet)
                }
            }
        }.apply {
            // The dialog cannot be dismissed by back or outside taps, so the user must pick an
            // action. It lives in the child fragment manager under the tag "confirmation".
            isCancelable = false
            show(this@PointExchangeFragment.childFragmentManager, "confirmation")
        }

        // Clearing focus triggers the focus listener, which rewrites the field with the clamped
        // amount.
        etAmount.clearFocus()
    }

    private fun onAmountKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboardFor()
                v.clearFocus()
            }
        }
        // Returning false lets the key event continue to default handling; Enter only hides the
        // keyboard and drops focus.
        return false
    }

    private fun onDetailClick(v: View) {
        val description = viewModel.item.description ?: viewModel.fallback.description
        // Uses the same item-then-fallback order as onViewCreated for both the description and the
        // title; a missing description is sent as empty.
        navigate(R.id.action_pointExchangeFragment_to_pointExchangeDescriptionBottomSheet,
            WebContentBottomSheet.createArguments(description.orEmpty(), viewModel.item.title ?: viewModel.fallback.name))
    }

    companion object {

        private const val ARG_ITEM = "arg-item"
        private const val ARG_MEMBER = "arg-member"

        /**
         * Builds the argument bundle read by the viewModel delegate. The member may be null, and
         * the item must be present.
         */
        fun createArguments(
            item: Item,
            member: DetailEntity? = null,
        ): Bundle {
            return bundleOf(ARG_ITEM to item, ARG_MEMBER to member)
        }
    }
}
