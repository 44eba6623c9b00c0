/*
 * Shows the payment methods for a checkout, lets the user pick internal and external methods, and
 * sends them either to the fee screen or straight to order creation. A view model scoped to the
 * payment navigation graph is built from activity-shared checkout data and the fragment arguments,
 * and it holds the selection, method list, load state, title and total. The fragment observes
 * those values and redraws. Adapter callbacks write the selection, which in turn drives the app
 * bar, the mix-payment warning and the continue button. An internal method, once verified, creates
 * the order, logs analytics and opens a success screen.
 */
package com.eldarel.catalog.ui.checkout.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.navGraphViewModels
import viewmodel.PaymentViewModel
import app.common.ui.AmountFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.show
import app.wallet.api.Resource
import app.wallet.api.Resource.ErrorState
import app.wallet.api.Resource.Loading
import app.wallet.api.Resource.ResourceSuccess
import selection.PaymentSelection
import selection.PaymentSelection.ExternalOnly
import selection.PaymentSelection.Mixed.InternalOnly
import selection.PaymentSelection.Mixed.PaymentSelected
import selection.PaymentSelection.NoSelection
import checkout.payment.PaymentListData
import checkout.payment.PaymentListData.PaymentListItem.Payment as PaymentItem
import checkout.payment.PaymentMethodAdapter
import app.binding.FragmentPaymentBinding
import com.eldarel.catalog.ui.checkout.CheckoutFeeFragment
import com.eldarel.catalog.ui.checkout.CheckoutItemFragment
import com.eldarel.catalog.ui.success.PurchaseSuccessActivity
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R.string as AppString
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.Payment2
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment
import verification.PaymentVerifier
import shared.CheckoutSharedViewModel
import viewbinding.viewBinding

class PaymentFragment : BaseFragment(R.layout.fragment_payment) {

    /**
     * Scoped to the host activity, so the same instance is returned to every fragment in that
     * activity that asks for it; it supplies items, vouchers, fees and checkout data.
     */
    private val sharedViewModel by activityViewModels<CheckoutSharedViewModel>()
    /**
     * Scoped to the navPayment graph, so the instance outlives this fragment while the user stays
     * inside that graph, and the factory runs only when no instance exists yet.
     */
    private val paymentViewModel by navGraphViewModels<PaymentViewModel>(R.id.navPayment) {
        PaymentViewModelFactory()
    }

    private val binding: FragmentPaymentBinding by viewBinding(FragmentPaymentBinding::bind)

    private inner class PaymentViewModelFactory : ViewModelProvider.Factory {
        // Ignores aClass and always builds a PaymentViewModel. requireArguments() throws if the
        // fragment was opened without arguments, so callers must pass the email, shipping,
        // voucher, discount and fee entries read here.
        override fun <T : ViewModel> create(aClass: Class<T>): T {
            return PaymentViewModel(
                sharedViewModel.checkoutItems(),
                sharedViewModel.checkoutVouchers(),
                sharedViewModel.checkoutFees(),
                requireArguments().getString("email"),
                requireArguments().getParcelable("shipping_address"),
                requireArguments().getParcelable("shipping_fee"),
                requireArguments().getParcelable("shipping_method"),
                requireArguments().getParcelable("voucher"),
                requireArguments().getDouble("discount"),
                requireArguments().getParcelableArrayList("fee")
            ).apply { readAnswers(requireArguments()) } as T
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever resultCode came back, the host activity ends with RESULT_OK and forwards the
        // redirect_wallet flag. If data is null the flag is null rather than false.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            val isRedirectWallet = data?.getBooleanExtra("redirect_wallet", false)
            activity?.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result_redirect_wallet", isRedirectWallet)
            })
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, AppString.label_payment, false)

        // The adapter is created again for each view, so it never outlives the view it is attached
        // to.
        val adapter = PaymentMethodAdapter(object : PaymentMethodAdapter.OnPaymentSelectListener {
            override fun onPaymentSelected(internal: Payment2.Internal?, external: Payment2.External?) {
                // Maps the adapter's pair onto a selection. For example, internal plus external
                // gives PaymentSelected, internal alone gives InternalOnly, and an external alone
                // or nothing gives NoSelection.
                paymentViewModel.selection.value = when {
                    internal != null && external != null -> PaymentSelection.Mixed.PaymentSelected(internal, external)
                    internal != null && external == null -> PaymentSelection.Mixed.InternalOnly(internal)
                    else -> PaymentSelection.NoSelection
                }
            }

            override fun onPaymentInfoClick(payment: Payment2) {
                when (payment) {
                    is Payment2.Internal -> {
                        // The order is created only inside the verification callback. Each
                        // verified click starts a new order request and attaches a new observer
                        // tied to the view lifecycle.
                        PaymentVerifier.verify(this@PaymentFragment, payment) {
                            paymentViewModel.selection.value = PaymentSelection.ExternalOnly(payment)
                            paymentViewModel.createOrder(
                                paymentViewModel.checkoutRequest(),
                                sharedViewModel.selectedItems.value
                            ).observe(viewLifecycleOwner) { resource ->
                                handleOrderResult(payment, resource)
                            }
                        }
                    }
                    is Payment2.External -> {
                        paymentViewModel.selection.value = PaymentSelection.ExternalOnly(payment)
                        // Copies this fragment's arguments over the checkout data bundle, so a key
                        // present in both takes the argument's value.
                        navigate(
                            R.id.action_paymentFragment_to_checkoutFeeFragment,
                            CheckoutFeeFragment.newArgs(sharedViewModel.checkoutData())
                                .also { it.putAll(arguments) }
                        )
                        loader?.hide()
                    }
                    else -> throw IllegalStateException("undefined payment type")
                }
            }
        })
        binding.rvPayments.adapter = adapter
        binding.bContinue.setOnClickListener(this::onPayClick)
        binding.bCheckoutItems.setOnClickListener(this::onCheckoutItemClick)
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh)

        // The placeholder receives the summed quantities of the cart items. For example,
        // quantities 2 and 3 give 5.
        val descTotal = getString(AppString.desc_payment_total).format(paymentViewModel.cartItems().sumOf { it.quantity() })
        binding.tvTotal.text = descTotal

        // All observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again on the next onViewCreated.
        paymentViewModel.title.observe(viewLifecycleOwner) {
            bindTitle(binding, it)
        }
        paymentViewModel.paymentList.observe(viewLifecycleOwner) {
            updateAdapter(adapter, it)
        }
        paymentViewModel.loadState.observe(viewLifecycleOwner) {
            handleLoadState(binding, it)
        }
        paymentViewModel.selection.observe(viewLifecycleOwner) {
            updateMixPaymentState(binding, it)
        }
        paymentViewModel.totalAmount.observe(viewLifecycleOwner) {
            updateTotal(binding, it)
        }
    }

    private fun updateMixPaymentState(binding: FragmentPaymentBinding, selection: PaymentSelection?) {
        // A null value means the selection has not been set yet, and nothing changes.
        if (selection == null) return
        when (selection) {
            NoSelection -> {
                binding.appBar.setExpanded(false)
            }
            is ExternalOnly -> {
            }
            is InternalOnly -> {
                // InternalOnly hides the continue button and shows the mix-payment warning. Only
                // PaymentSelected reverses this, so paying requires an external method alongside
                // the internal one.
                binding.appBar.setExpanded(true)
                binding.lytWarningMixPayment.show()
                binding.bContinue.hide()
            }
            is PaymentSelected -> {
                binding.appBar.setExpanded(true)
                binding.bContinue.show()
                binding.lytWarningMixPayment.hide()
            }
            else -> Unit
        }
    }

    private fun updateTotal(binding: FragmentPaymentBinding, amount: Double?) {
        if (amount == null) return

        // The amount is drawn only when cardDetail already holds a value, because the currency and
        // decimal places come from its merchant.
        val cardDetail = paymentViewModel.cardDetail.value ?: return
        val currency = cardDetail.merchant?.currency
        val decimalPlaces = cardDetail.merchant?.decimalPlaces
        binding.tvAmount.text = AmountFormatter.format(amount, currency, decimalPlaces)
    }

    private fun onCheckoutItemClick(view: View) {
        // A mixed payment is shown in the merchant currency. Otherwise unit display is used and no
        // currency is passed. The divider is null when cardDetail is not loaded yet.
        val isMixPayment = paymentViewModel.isMixPayment()
        val cardDetail = paymentViewModel.cardDetail.value
        val merchant = cardDetail?.merchant

        navigate(
            R.id.action_paymentFragment_to_checkoutItemFragment,
            CheckoutItemFragment.newArgs(
                unit = !isMixPayment,
                currency = if (isMixPayment) merchant?.currency else null,
                divider = merchant?.decimalPlaces
            )
        )
    }

    private fun onRefresh() {
        paymentViewModel.refresh()
    }

    private fun bindTitle(binding: FragmentPaymentBinding, title: String?) {
        title ?: return
        binding.tvTitle.text = title
    }

    private fun updateAdapter(adapter: PaymentMethodAdapter, data: PaymentListData?) {
        data ?: return
        // An existing non-empty selection is passed through unchanged, so a list refresh keeps the
        // user's choice.
        val selection = paymentViewModel.selection.value
        // Without a selection, preselect the first available mix-payment internal method when no internal balance suffices
        val newSelection = if (selection == null || selection is NoSelection) {
            val paymentItems = data.items.filterIsInstance<PaymentItem>()
            val internalPayments = paymentItems
                .mapNotNull { it.payment as? Payment2.Internal }
            val isInternalSufficient = internalPayments.any { it.isSufficient }

            val internalMixItem = if (!isInternalSufficient)
                // This picks the first available item that allows mixing, whether internal or
                // external. The cast below turns an external pick into null, which ends in
                // NoSelection.
                paymentItems.firstOrNull { it.payment.isAvailable && it.payment.allowMixPayment }
            else null
            val internalMixPayment = internalMixItem?.payment as? Payment2.Internal

            when {
                internalMixPayment != null -> {
                    InternalOnly(internalMixPayment)
                }
                else -> NoSelection
            }
        } else selection
        adapter.setData(data, newSelection)
    }

    private fun handleLoadState(binding: FragmentPaymentBinding, resource: Resource<*>?) {
        // The refresh spinner runs only while the state is Loading. Success, error and null all
        // stop it.
        binding.swipeRefresh.isRefreshing = resource is Loading
        when (resource) {
            is ErrorState -> {
                handleFragmentErrorState(resource)
            }
            else -> Unit
        }
    }

    private fun onPayClick(view: View) {
        val selection = paymentViewModel.selection.value
        // The click does nothing unless both an internal and an external method are selected.
        if (selection !is PaymentSelected) {
            return
        }

        // Built the same way as the external-method path in onPaymentInfoClick, with the arguments
        // overriding the checkout data on duplicate keys.
        val bundle = CheckoutFeeFragment
            .newArgs(sharedViewModel.checkoutData())
            .also { it.putAll(arguments) }


        navigate(
            R.id.action_paymentFragment_to_checkoutFeeFragment, bundle
        )
        loader?.hide()
    }

    private fun handleOrderResult(payment: Payment2.Internal, resource: Resource<CreateOrderResponse>?) {
        // Any non-Loading value, including null, dismisses the loader before the result is
        // handled.
        if (resource is Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }

        when (resource) {
            is ResourceSuccess -> {
                val response = resource.data
                val orderItems = response.items

                // Only the first order item decides the event name, and comparisons ignore case.
                // For example, a first item matching the PHONE_CREDIT type string gives
                // purchase_phone_credit, and an unmatched type gives purchase_item. With no items
                // this event is skipped, but Transaction Success below is still sent.
                if (!orderItems.isNullOrEmpty()) {
                    val orderItem = orderItems[0]
                    val eventName =
                        when {
                            orderItem.type.equals(Item.ItemType.E_VOUCHER.string, ignoreCase = true) -> "purchase_e_voucher"
                            orderItem.type.equals(Item.ItemType.PHONE_CREDIT.string, ignoreCase = true) -> "purchase_phone_credit"
                            orderItem.type.equals(Item.ItemType.ELECTRIC.string, ignoreCase = true) -> "purchase_electricity"
                            orderItem.type.equals(Item.ItemType.E_WALLET.string, ignoreCase = true) -> "purchase_e_wallet"
                            else -> "purchase_item"
                        }
                    AnalyticsTracker
                        .getInstance()
                        .logEvent(eventName, AnalyticsTracker.TrackingEvent.fromResponse(response))
                }
                AnalyticsTracker
                    .getInstance()
                    .sendEvent(
                        eventName = "Transaction Success",
                        properties = AnalyticsTracker.TrackingEvent.fromResponse(response)
                    )

                val vendorOrder = response.vendors?.firstOrNull()
                val transaction = vendorOrder?.transaction
                val isEgift = transaction?.type?.equals("egift", ignoreCase = true) == true

                // Opens the dedicated activity only when the first vendor has vendor info, its
                // transaction type is egift in any case, and the order has exactly one item. For
                // example, two items fall back to the success dialog.
                if (vendorOrder != null && isEgift && vendorOrder.vendorInfo != null &&
                    (response.items?.size ?: 0) == 1) {
                    val args = PurchaseSuccessActivity.createBundle(response, payment.balance)
                    val intent = Intent(requireActivity(), PurchaseSuccessActivity::class.java)
                    intent.putExtras(args)
                    startActivity(intent)
                    // The result is set and the host finishes right after the new activity starts,
                    // so back navigation does not return to checkout.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {
                    navigate(
                        R.id.action_paymentFragment_to_dialog_success,
                        PaymentSuccessFragment.buildArgs(response, false)
                    )
                }
            }
            is ErrorState -> {
                // Errors go to the shared fragment error handler. The loader was already dismissed
                // above.
                handleFragmentErrorState(resource)
            }
            else -> Unit
        }

    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the launched payment screen.
         */
        const val REQUEST_CODE_PAYMENT = 212
    }
}
