/*
 * Collects card details in a dialog, validates them, asks for confirmation, and turns them into a
 * payment token through Xendit or Stripe, passing the result back through the constructor
 * callbacks. newInstance packs the key, card data, program id, fees and currency into the
 * arguments, which both the view model and the lazy fields read. Submit runs validateForm, then
 * showConfirmation, then submitCard on the positive button. submitCard picks the provider and
 * observes the view model's LiveData, and the matching handle*Result method drives the shared
 * loader and either calls back on success or hands errors to the fragment error handler.
 */
package app.card2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.suntory.R
import app.binding.FragmentCardPaymentBinding
import app.binding.ItemBillingInfoBinding
import com.eldarel.wallet.datasource.model.CardData
import com.eldarel.wallet.datasource.model.StripeToken
import com.eldarel.wallet.datasource.network.model.StripeResponse
import com.xendit.Models.Card
import com.xendit.Models.Token
import app.wallet.api.Resource
import app.common.ui.LoadingDialogBuilder
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import response.CreateTokenResponse
import app.common.ui.AnalyticsTracker
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.setOnEndDrawableClicked
import app.common.ui.show
import app.common.ui.showConfirmDialog
import com.eldarel.wallet.utils.CardNumberTextWatcher
import watcher.AutoAdvanceWatcher
import watcher.ExpiryMonthWatcher
import watcher.ExpiryYearWatcher

class CardPaymentDialog(
    val onXenditSuccess: (Token, Boolean, String) -> Unit,
    val onStripeSuccess: (StripeToken, Boolean) -> Unit,
) : DialogFragment() {

    // Used when the system recreates the dialog, which then closes, as its callbacks are lost.
    constructor() : this({ _, _, _ -> }, { _, _ -> })

    /**
     * Built on first use from the dialog's context; both result handlers show and dismiss it, and
     * onDestroy dismisses it again.
     */
    private val loader by lazy { LoadingDialogBuilder().build(requireContext()) }
    /**
     * Throws if the arguments or the api_key entry are missing, so the dialog must be built
     * through newInstance.
     */
    private val apiKey by lazy { requireArguments().getString("api_key")!! }

    private val ccData: CardData? by lazy { arguments?.getParcelable("data-cc") }
    /**
     * Evaluated once, at the first onStart. program_name is added only when it is not blank, and
     * payment_amount only when the amount is non-null, so an absent ccData yields an empty bundle.
     */
    private val argsBundle: Bundle by lazy {
        val bundle = Bundle()
        ccData?.let { data ->
            if (!data.programName.isNullOrBlank()) bundle.putString("program_name", data.programName)
            data.amount?.let { bundle.putDouble("payment_amount", it) }
        }
        bundle
    }

    /**
     * The whole arguments bundle goes to the view model, so it receives every key set in
     * newInstance.
     */
    private val viewModel: CardPaymentViewModel by viewModel { parametersOf(requireArguments()) }

    companion object {
        fun newInstance(
            apiKey: String,
            onSuccess: (Token, Boolean, String) -> Unit,
            onStripeSuccess: (StripeToken, Boolean) -> Unit,
            ccData: CardData,
            programId: String,
            fees: List<FeesResponse>,
            currencyCode: String
        ): CardPaymentDialog {
            return CardPaymentDialog(onSuccess, onStripeSuccess).apply {
                arguments = bundleOf(
                    "api_key" to apiKey,
                    "data-cc" to ccData,
                    "arg_programId" to programId,
                    "arg_fee" to fees,
                    "arg-currency" to currencyCode
                )
            }
        }
    }

    /**
     * Puts the layout's hint inside the fill-field message when a hint exists, and otherwise falls
     * back to the generic empty-form message.
     */
    private fun emptyFieldError(textInputLayout: TextInputLayout?) =
        textInputLayout?.hint?.let { String.format(getString(R.string.error_fill_field), it.toString()) }
            ?: getString(R.string.error_empty_form)

    /**
     * Strips the group separators added by CardNumberTextWatcher, so "4242 4242 4242 4242" becomes
     * 16 digits.
     */
    private fun getCardNumber(binding: FragmentCardPaymentBinding): String =
        binding.etCardNumber.text.toString().replace(" ", "").trim()

    /**
     * Every check runs even after an earlier one fails, so all invalid fields show their errors at
     * once. The year is prefixed with "20": typing "27" gives "2027" and passes, while a single
     * "7" gives "207" and fails the length check.
     */
    private fun validateForm(binding: FragmentCardPaymentBinding): Boolean {
        val cardNumber = getCardNumber(binding)
        val month = binding.etExpiryMonth.text.toString()
        val year = "20" + binding.etExpiryYear.text
        val cvv = binding.etCVV.text.toString()
        var valid = true

        if (cardNumber.isEmpty() || cardNumber.length < 16) {
            valid = false
            binding.etCardNumber.error = emptyFieldError(binding.tilCardNumber)
        }
        if (month.isEmpty() || month.length < 2) {
            valid = false
            binding.etExpiryMonth.error = emptyFieldError(binding.tilExpiryMonth)
        }
        if (year.isEmpty() || year.length < 4) {
            valid = false
            binding.etExpiryYear.error = emptyFieldError(binding.tilExpiryYear)
        }
        if (cvv.isEmpty() || cvv.length < 3) {
            valid = false
            binding.etCVV.error = emptyFieldError(binding.tilCvv)
        }
        return valid
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSubmitClick(binding: FragmentCardPaymentBinding, view: View) {
        if (validateForm(binding)) {
            // The flag handed on is cbSaveCard's checked state.
            showConfirmation(binding, binding.cbSaveCard.isChecked)
        }
    }

    private fun onTooltipClick(binding: FragmentCardPaymentBinding, view: View) {
        binding.tooltipCvv.hide()
        binding.vTooltip.hide()
    }

    private fun onSaveCardChanged(
        binding: FragmentCardPaymentBinding,
        button: CompoundButton,
        checked: Boolean
    ) {
        // The save-card checkbox toggles the CVV illustration: checked shows it, unchecked hides
        // it.
        if (checked) binding.cvvIllustration.showCvv() else binding.cvvIllustration.hideCvv()
    }

    /**
     * Called only from the confirm dialog's positive button, after validateForm has passed; the
     * field values are read again here.
     */
    private fun submitCard(binding: FragmentCardPaymentBinding, save: Boolean) {
        val cardNumber = getCardNumber(binding)
        val month = binding.etExpiryMonth.text.toString()
        val year = "20" + binding.etExpiryYear.text
        val cvv = binding.etCVV.text.toString()
        // A configured provider other than Xendit goes through Stripe; no provider falls back to Xendit
        val isStripeProvider =
            !ccData?.provider.isNullOrBlank() && ccData?.provider?.contains(
                "xendit",
                ignoreCase = true
            ) != true
        if (isStripeProvider) {
            viewModel.createStripeToken(apiKey, cardNumber, month, year, cvv)
                .observe(viewLifecycleOwner) { handleStripeResult(save, it) }
        } else {
            // ccData is force-unwrapped on this path, so it must be present. The amount is
            // truncated to an Int, so 99.9 becomes 99, and a null amount sends 0.
            viewModel.createXenditToken(
                apiKey,
                ccData!!.amount?.toInt() ?: 0,
                Card(cardNumber, month, year, cvv),
                save,
            ).observe(viewLifecycleOwner) {
                handleXenditResult(save, it)
            }
        }
    }

    /**
     * The loader shows only while the state is Loading and is dismissed for every other state. On
     * success the data is cast to CreateTokenResponse, and its token, the save flag and the masked
     * card go to onXenditSuccess. Errors go to handleFragmentErrorState, and other states are
     * ignored.
     */
    private fun handleXenditResult(save: Boolean, result: Resource<*>) {
        if (result is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        when (result) {
            is Resource.ResourceSuccess<*> -> {
                val data = result.data as CreateTokenResponse
                onXenditSuccess.invoke(data.token, save, data.maskedCard)
            }

            is Resource.ErrorState -> handleFragmentErrorState(result)
            else -> {}
        }
    }

    /**
     * Handles the loader the same way as the Xendit path. On success the StripeResponse's id and
     * the response itself are wrapped in a StripeToken for onStripeSuccess, with no masked card.
     */
    private fun handleStripeResult(save: Boolean, result: Resource<*>) {
        if (result is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }
        when (result) {
            is Resource.ResourceSuccess<*> -> {
                val data = result.data as StripeResponse
                onStripeSuccess.invoke(
                    StripeToken(data.id, data),
                    save
                )
            }

            is Resource.ErrorState -> handleFragmentErrorState(result)
            else -> {}
        }
    }

    /**
     * Submission happens only on the positive button; the negative button just closes the prompt
     * and leaves the form as it was.
     */
    private fun showConfirmation(binding: FragmentCardPaymentBinding, save: Boolean) {
        val message = getString(R.string.dialog_content_input_data)
        val confirmMessage = getString(R.string.button_process)
        val cancelMessage = getString(R.string.button_cancel)
        this.showConfirmDialog(
            title = getString(R.string.confirmation),
            message = message,
            textPositive = confirmMessage,
            onClickedPositive = { submitCard(binding, save) },
            textNegative = cancelMessage,
            onClickedNegative = {}
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentCardPaymentBinding.inflate(inflater, container, false)

        // The view model supplies both the LiveData and its observer, building the observer from
        // the two policy text views.
        viewModel.policyState().observe(viewLifecycleOwner, viewModel.linkTerms(
            binding.tvTermsAndPrivacy, binding.tvPolicy
        ))

        // Groups the digits in fours separated by a space, which getCardNumber removes again.
        binding.etCardNumber.addTextChangedListener(
            CardNumberTextWatcher(binding.etCardNumber, 4, " ", CardNumberTextWatcher.InputDirection.LEFT_TO_RIGHT, null)
        )
        binding.etExpiryMonth.addTextChangedListener(ExpiryMonthWatcher())
        binding.etExpiryYear.addTextChangedListener(ExpiryYearWatcher())
        binding.btnCancel.setOnClickListener(::onCancelClick)
        binding.btnSubmit.setOnClickListener {
            onSubmitClick(binding, it)
        }
        // The month field carries two watchers. This one is given the year field and a length of
        // 2, and the next one is given the CVV field, which chains month, year and CVV.
        binding.etExpiryMonth.addTextChangedListener(
            AutoAdvanceWatcher(
                binding.etExpiryYear,
                2
            )
        )
        binding.etExpiryYear.addTextChangedListener(
            AutoAdvanceWatcher(
                binding.etCVV,
                2
            )
        )
        // The CVV end icon opens the tooltip together with its overlay, and onTooltipClick hides
        // both again on tap.
        binding.etCVV.setOnEndDrawableClicked {
            binding.tooltipCvv.show()
            binding.vTooltip.show()
        }

        binding.vTooltip.setOnClickListener {
            onTooltipClick(binding, it)
        }

        // Each pair from the view model becomes one inflated row, with the first item as label and
        // the second as value, appended in order.
        viewModel.billingInfoItems().forEach {
            ItemBillingInfoBinding.inflate(layoutInflater).run {
                tvLabel.text = it.first
                tvValue.text = it.second
                binding.llBillingInfo.addView(this.root)
            }
        }

        binding.tvRecurringInfo.text =
            String.format(getString(R.string.label_billing_recurring_info), ccData?.billingCycle)

        // Hidden when the next billing date is null or blank, though the text is still set in that
        // case.
        binding.tvNextBilling.isVisible = !ccData?.nextBillingDate.isNullOrBlank()
        binding.tvNextBilling.text =
            String.format(getString(R.string.label_next_billing_on), ccData?.nextBillingDate)

        binding.cbSaveCard.setOnCheckedChangeListener { button, checked ->
            onSaveCardChanged(
                binding,
                button,
                checked
            )
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the loader so it does not stay on screen after the dialog is destroyed during a
        // request.
        loader?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Logs the screen on every start, using the bundle built once in argsBundle.
        AnalyticsTracker.getInstance().logScreen("Credit Card", argsBundle)
    }
}
