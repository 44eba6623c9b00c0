/*
 * Shows the payment methods for a checkout and turns the user's choice into either an immediate
 * order or a move to the fee screen. A PaymentViewModel scoped to the payment navigation graph is
 * built from the activity-scoped CheckoutViewModel's cart and card data plus this fragment's
 * arguments, so both must be ready before the view model is first read. Choosing the "tada" method
 * asks for confirmation and creates the order. The result then opens a web page for token payment,
 * a receipt activity, or a success dialog. Any other method goes to the fee step with all checkout
 * arguments copied along, and a return from the web page under request code 212 finishes the host
 * activity with a wallet-redirect flag.
 */
package com.eldarel.catalog.ui.category

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration

import com.eldarel.catalog.ui.checkout.CheckoutFeeFragment
import com.eldarel.catalog.ui.checkout.CheckoutItemFragment
import com.eldarel.catalog.ui.checkout.CheckoutViewModel
import com.eldarel.catalog.ui.payment.PaymentAdapter
import com.eldarel.catalog.ui.success.PurchaseSuccessActivity
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R.string as AppString
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.data.network.Resource
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.model.Payment
import com.eldarel.wallet.datasource.model.RateValue
import com.eldarel.wallet.ui.activities.WebViewActivity
import com.eldarel.wallet.ui.payment.PaymentSuccessFragment
import com.eldarel.wallet.utils.AnalyticsHelper
import com.eldarel.wallet.utils.showErrorDialog
import kotlinx.android.synthetic.main.fragment_payment.*

class PaymentFragment : BaseFragment(R.layout.fragment_payment) {

    companion object

    // Scoped to the activity, so the cart, card, phone binding and checkout type are shared with
    // the other checkout screens of the same activity.
    private val checkoutViewModel: CheckoutViewModel by viewModels({ requireActivity() })

    // Scoped to the navPayment graph, so screens in that graph share one instance; the factory
    // runs only when that instance is first created, reading the arguments and checkout data as
    // they are at that moment.
    private val paymentViewModel: PaymentViewModel by navGraphViewModels(R.id.navPayment) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // The argument keys must match those the caller put into the bundle;
                // requireArguments throws when the fragment has no arguments, a missing parcelable
                // comes back null and a missing "discount" comes back as 0.0.
                return PaymentViewModel(
                    cartItems = checkoutViewModel.cartItems,
                    cardNumber = checkoutViewModel.cardNumber,
                    phoneBind = checkoutViewModel.phoneBind,
                    email = requireArguments().getString("email"),
                    shippingAddress = requireArguments().getParcelable("shipping_address"),
                    shippingFee = requireArguments().getParcelable("shipping_fee"),
                    shippingMethod = requireArguments().getParcelable("shipping_method"),
                    voucher = requireArguments().getParcelable("voucher"),
                    discount = requireArguments().getDouble("discount"),
                    fees = requireArguments().getParcelableArrayList("fee")
                ) as T
            }
        }
    }

    // Handles the return from the WebViewActivity started for token payment with request code 212;
    // other request codes fall through and are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            212 -> {
                // Nullable: if the web activity returns no intent, null rather than false is
                // stored under "result_redirect_wallet".
                val isRedirectWallet = data?.getBooleanExtra("redirect_wallet", false)
                val returnIntent = Intent().apply {
                    putExtra("result_redirect_wallet", isRedirectWallet)
                }
                // The host activity ends with RESULT_OK whatever result code the web activity
                // returned.
                activity?.setResult(Activity.RESULT_OK, returnIntent)
                activity?.finish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, AppString.label_payment)

        // Runs on every tap on a payment method; only the method with code "tada" creates an order
        // from this screen, all others continue to the fee step.
        val paymentAdapter = PaymentAdapter { payment ->
            if (payment.code == "tada") {
                PaymentConfirmDialog.show(requireContext(), payment) {
                    // Each confirmation starts a new createOrder call and adds a new observer,
                    // which lives until the view is destroyed.
                    paymentViewModel.createOrder(payment, paymentViewModel.orderRequest)
                        .observe(viewLifecycleOwner, Observer<Resource<CreateOrderResponse>> {
                            // The loader follows the request state: shown while loading, dismissed
                            // for any other state, and this happens before the outcome is handled
                            // below.
                            when (it) {
                                is Resource.Loading -> {
                                    loader?.show()
                                }

                                else -> {
                                    loader?.dismiss()
                                }
                            }

                            when (it) {
                                is Resource.Success -> {
                                    val response = it.data

                                    val items = response.items
                                    // Analytics names the event from the first item's type only; a
                                    // null or empty item list logs no purchase event.
                                    if (items?.isNotEmpty() == true) {
                                        val item = items[0]
                                        // Types are compared ignoring case, so an item whose type
                                        // matches E_VOUCHER logs "purchase_e_voucher", and a type
                                        // matching none of the four logs "purchase_item".
                                        val value = when {
                                            item.type.equals(
                                                Item.ItemType.E_VOUCHER.value,
                                                ignoreCase = true
                                            ) -> {
                                                "purchase_e_voucher"
                                            }

                                            item.type.equals(
                                                Item.ItemType.PHONE_CREDIT.value,
                                                ignoreCase = true
                                            ) -> {
                                                "purchase_phone_credit"
                                            }

                                            item.type.equals(
                                                Item.ItemType.ELECTRIC.value,
                                                ignoreCase = true
                                            ) -> {
                                                "purchase_electricity"
                                            }

                                            item.type.equals(
                                                Item.ItemType.E_WALLET.value,
                                                ignoreCase = true
                                            ) -> {
                                                "purchase_e_wallet"
                                            }

                                            else -> {
                                                "purchase_item"
                                            }
                                        }

                                        AnalyticsHelper.getInstance().logEvent(
                                            value,
                                            AnalyticsHelper.Params.fromOrder(response)
                                        )
                                    }

                                    // A non-null tokenPayment means the payment continues on an
                                    // external page; otherwise the order is handled as already
                                    // complete.
                                    val orderVendors = response.tokenPayment
                                    if (orderVendors != null) {
                                        // Builds the fragment suffix for the redirect URL: "gopay"
                                        // for that code, otherwise the payment's channel; a null
                                        // or blank value gives no suffix. For example, a channel
                                        // "va" turns the redirect URL into that URL followed by
                                        // "#va".
                                        val payWithText =
                                            if (payment.code == "gopay") "gopay" else payment.channel
                                        val payWithExtra =
                                            if (!payWithText.isNullOrBlank()) "#${payWithText}" else ""

                                        // The order is saved with the current store id before
                                        // leaving for the web page.
                                        paymentViewModel.saveOrder(
                                            paymentViewModel.orderRequest, paymentViewModel.store?.id
                                        )

                                        val uri = orderVendors.redirectUrl + payWithExtra
                                        val i = Intent(requireContext(), WebViewActivity::class.java).apply {
                                            data = Uri.parse(uri)
                                        }
                                        // The outcome comes back through onActivityResult under
                                        // the same request code.
                                        startActivityForResult(i, 212)
                                    } else {
                                        AnalyticsHelper.getInstance().trackEvent(
                                            name = "Transaction Success",
                                            params = AnalyticsHelper.Params.fromOrder(response)
                                        )

                                        // A receipt is shown only when the first vendor's
                                        // transaction type is "egift" (ignoring case) and that
                                        // vendor has gift details; every other case, including no
                                        // vendors, goes to the success dialog.
                                        var showReceipt = false

                                        val invoice = response.vendors?.firstOrNull()
                                        val qrcode = invoice?.transaction

                                        val detail = qrcode?.type

                                        if (detail?.equals(
                                                "egift",
                                                true
                                            ) == true && invoice?.giftDetail != null
                                        ) {
                                            showReceipt = true
                                        }

                                        if (showReceipt) {
                                            // Show receipt
                                            val totalPrice =
                                                RateValue(payment.amount, payment.rate).value
                                            val bundle =
                                                PurchaseSuccessActivity.createBundle(response, totalPrice)
                                            val intent =
                                                Intent(requireActivity(), PurchaseSuccessActivity::class.java).apply {
                                                    putExtras(bundle)
                                                }
                                            startActivity(intent)
                                            // The host activity finishes right after starting the
                                            // receipt, so backing out of the receipt does not
                                            // return to this screen.
                                            activity?.setResult(Activity.RESULT_OK)
                                            activity?.finish()

                                        } else {
                                            // The success dialog is reached through the navigation
                                            // graph, carrying the order response and the checkout
                                            // type.
                                            val bundle = PaymentSuccessFragment.createBundle(
                                                response,
                                                checkoutViewModel.checkoutType
                                            )
                                            navigate(
                                                R.id.action_paymentFragment_to_dialog_success,
                                                bundle
                                            )
                                        }
                                    }
                                }

                                is Resource.Error -> {
                                    // Order errors only show a dialog; the loader has already been
                                    // dismissed by the first when block.
                                    showErrorDialog(this@PaymentFragment, it)
                                }

                                else -> {
                                }
                            }
                        })
                }
            } else {
                // The fee screen bundle gets the payment and checkout type first; putAll then adds
                // every argument of this fragment, so an argument with the same key replaces the
                // value already set.
                val bundle = CheckoutFeeFragment.createBundle(payment, checkoutViewModel.checkoutType)
                bundle.putAll(arguments) // Put all checkout argument data
                navigate(R.id.action_paymentFragment_to_checkoutFeeFragment, bundle)
                loader?.hide()
            }
        }
        rvPayment.apply {
            adapter = paymentAdapter
        }
        rvPayment
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Opens the item list; the first flag is the inverse of hasShipping, and the store name is
        // passed only when there is shipping, otherwise null.
        constraintItem.setOnClickListener {
            val shippingState = paymentViewModel.hasShipping
            val store =
                paymentViewModel.cardDetail.value?.merchant
            navigate(
                R.id.action_paymentFragment_to_checkoutItemFragment, CheckoutItemFragment.createBundle(
                    !shippingState,
                    if (shippingState) store?.name else null,
                    store?.id
                )
            )
        }

        swipeRefresh.apply {
            setOnRefreshListener {
                // The spinner's state is driven by the paymentsState observer below, not by this
                // listener.
                paymentViewModel.refresh()
            }
        }

        tvSeeDetails.apply {
            // Fills the format string with the total quantity, e.g. cart lines with quantities 2
            // and 3 give 5; this is computed once when the view is created and does not follow
            // later cart changes.
            text = String.format(
                getString(AppString.desc_payment_total),
                paymentViewModel.cartItems.sumOf { it.quantity }
            )
        }

        // Null totals are skipped, leaving the previous price text in place.
        paymentViewModel.totalPrice(paymentViewModel.hasShipping)
            .observe(viewLifecycleOwner, Observer<String?> {
                it?.let {
                    tvPrice.text = it
                }
            })

        paymentViewModel.payments.observe(viewLifecycleOwner, Observer<List<Payment>?> {
            it?.let {
                val store =
                    paymentViewModel.cardDetail.value?.merchant
                // The adapter gets the list together with the merchant id current at that moment;
                // if the card detail has not loaded, the id is null.
                paymentAdapter.setPayments(it, store?.id)
            }
        })

        paymentViewModel.paymentsState.observe(viewLifecycleOwner, Observer {
            // The spinner shows only while loading and stops on both success and error.
            swipeRefresh.isRefreshing =
                (it is Resource.Loading)

            when (it) {
                is Resource.Error -> {
                    showErrorDialog(this, it)
                }

                else -> {
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
