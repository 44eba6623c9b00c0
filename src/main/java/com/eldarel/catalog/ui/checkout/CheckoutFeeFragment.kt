/*
 * Bottom sheet that reads the PaymentViewModel shared across the navPayment graph. It shows the
 * bill and the external method's amount including fees. Paying creates the order from the same
 * checkout request and cart. A success with a redirect URL opens a web view started from the
 * PaymentFragment in the parent fragment manager, so that fragment receives REQUEST_CODE_PAYMENT,
 * and the sheet dismisses. A success without a URL, or with no PaymentFragment present, goes to
 * the success dialog instead. An error re-enables the pay button.
 */
package com.eldarel.catalog.ui.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.binding.FragmentCheckoutFeeBinding
import app.common.ui.AmountFormatter
import app.common.ui.handleFragmentErrorState
import app.wallet.api.Resource
import com.eldarel.catalog.ui.checkout.payment.PaymentFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import viewmodel.PaymentViewModel

/**
 * Confirms an outside payment: what the balance pays, what the outside method pays with its
 * convenience fee; paying places the order and opens the method's payment page, whose result the
 * payment screen receives.
 */
class CheckoutFeeFragment : BottomSheetDialogFragment() {

    /**
     * Copies the given bundle, so later changes to the caller's bundle do not reach these
     * arguments.
     */
    companion object {
        /** The checkout's data, handed on with the payment screen's own arguments. */
        fun newArgs(checkoutData: Bundle) = Bundle(checkoutData)
    }

    /**
     * Scoped to the navPayment graph, so the card, checkout request and cart are the ones the
     * payment screen built.
     */
    private val paymentViewModel by navGraphViewModels<PaymentViewModel>(R.id.navPayment)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentCheckoutFeeBinding.inflate(inflater, container, false).also { binding ->
            val card = paymentViewModel.cardDetail.value
            val currency = card?.merchant?.currency
            // The external payment is the first line whose method is not "point". With only point
            // payments it is null and no fee is loaded.
            val external = paymentViewModel.checkoutRequest().payments.firstOrNull { it.method != "point" }
            binding.tvMethod.text = external?.method?.let { com.eldarel.wallet.datasource.model.Payment2.getPaymentMethodName(requireContext(), it) }
            binding.tvBill.text = AmountFormatter.format(paymentViewModel.bill, currency, card?.merchant?.decimalPlaces)
            // Fees need both a card and an external method; otherwise the external amount stays
            // blank.
            if (card != null && external != null) {
                paymentViewModel.loadMethodFees(card, external.method).observe(this) { amount ->
                    binding.tvExternalAmount.text = amount?.let { AmountFormatter.format(it, currency, card.merchant?.decimalPlaces) }
                }
            }
            binding.bPay.setOnClickListener { pay(binding) }
        }.root

    private fun pay(binding: FragmentCheckoutFeeBinding) {
        // Disabled first so repeated taps cannot place a second order while this one runs; only an
        // error turns it back on.
        binding.bPay.isEnabled = false
        // The checkout request is read from the view model at tap time, so it reflects the current
        // checkout state.
        paymentViewModel.createOrder(paymentViewModel.checkoutRequest(), paymentViewModel.cartItems()).observe(this) { resource ->
            when (resource) {
                is Resource.ResourceSuccess -> {
                    val url = resource.data.tokenPayment?.redirectUrl
                    // The payment screen must be the fragment that starts the web view, because
                    // only it can receive the web view's result.
                    val payment = parentFragmentManager.fragments.firstOrNull { it is PaymentFragment }
                    if (url != null && payment != null) {
                        // The payment screen hears how the outside payment ended.
                        payment.startActivityForResult(WebViewActivity.createIntent(requireContext(), url, null), PaymentFragment.REQUEST_CODE_PAYMENT)
                        // Dismissed only after the page is started; the payment screen stays to
                        // receive the result.
                        dismiss()
                    } else {
                        // With no redirect URL or no payment screen, this goes straight to the
                        // success dialog built from the order response.
                        findNavController().navigate(R.id.dialog_success, PaymentSuccessFragment.buildArgs(resource.data, false))
                    }
                }
                is Resource.ErrorState -> {
                    binding.bPay.isEnabled = true
                    handleFragmentErrorState(resource)
                }
                // Loading changes nothing; the disabled button is the only sign of it.
                Resource.Loading -> Unit
            }
        }
    }
}
