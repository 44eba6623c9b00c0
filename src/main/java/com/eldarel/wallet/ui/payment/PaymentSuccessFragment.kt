/*
 * Renders a payment receipt from the order passed in the fragment arguments by appending rows to
 * containerDetail in a fixed order: items, date, an optional credit-card note, amount, transaction
 * id, reference code, payment method and merchant. Most rows read only the first payment, vendor,
 * integration or item of the order. Close and the system back button both run the Done button's
 * handler, so the screen has a single exit path. That path opens the transaction detail when an
 * order number exists, then finishes the host activity with RESULT_OK.
 */
package com.eldarel.wallet.ui.payment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import app.binding.FragmentPaymentSuccessBinding
import app.common.ui.AmountFormatter
import app.common.ui.DateUtils
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.Item as CatalogItem
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import order.ui.ViewFactory
import viewbinding.viewBinding

class PaymentSuccessFragment : BaseFragment(R.layout.fragment_payment_success),
    ViewFactory {

    private val binding by viewBinding(FragmentPaymentSuccessBinding::bind)

    companion object {
        // The "data-order" key must match the key read in onViewCreated, where a missing value
        // makes the screen throw.
        fun buildArgs(data: CreateOrderResponse, redirectWallet: Boolean) = bundleOf(
            "data-order" to data,
            "redirect-wallet" to redirectWallet,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws when the fragment was created without buildArgs data, so the order
        // argument is a precondition of this screen.
        val order: CreateOrderResponse = arguments?.getParcelable("data-order")!!
        // Both flags look only at the first payment and are false when payments is null; they
        // decide how the amount and the single-item row are formatted.
        val isPointPayment = order.payments?.firstOrNull()?.kind == "point"
        val isStampsPayment = order.payments?.firstOrNull()?.label?.startsWith("stamps") == true

        // Order item list
        val itemList = order.items
        // Two or more items collapse into one summary row. For example, quantities 2 and 3 show
        // "5" followed by the items label. A null, empty or single-item list goes to the else
        // branch.
        if ((itemList?.size ?: 0) > 1) {
            val itemQuantity = itemList?.sumOf { it.quantity } ?: 0
            // mapNotNull drops unnamed items, so the two names shown are the first two named
            // items, not necessarily the first two items.
            val itemNames = itemList?.mapNotNull { it.name }
            binding.containerDetail.addView(
                createItemList(
                    itemNames?.getOrNull(0),
                    itemNames?.getOrNull(1),
                    getString(R.string.label_multiple_items),
                    "$itemQuantity ${getString(R.string.label_items)}",
                )
            )
            binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 16))
        } else {
            // An empty or null item list adds no item row and no spacer.
            val item = itemList?.firstOrNull()
            item?.let { itemItem ->
                val providerName = if (
                    itemItem.type == CatalogItem.ItemType.E_WALLET.string || itemItem.type == CatalogItem.ItemType.ELECTRIC.string || itemItem.type == CatalogItem.ItemType.PHONE_CREDIT.string || itemItem.type == CatalogItem.ItemType.SUBSCRIPTION.string
                ) {
                    // The provider name comes from the first vendor's transaction and is set only
                    // for e-wallet, electric, phone-credit and subscription items.
                    order.vendors?.get(0)?.transaction?.name
                } else {
                    null
                }

                when (itemItem.type) {
                    CatalogItem.ItemType.SUBSCRIPTION.string -> {
                        // Subscription items get their own row builder; every other type uses the
                        // generic row with the price and payment flags.
                        binding.containerDetail.addView(createSubscriptionRow(itemItem))
                    }

                    else -> {
                        binding.containerDetail.addView(
                            createItemRow(
                                itemItem.name,
                                itemItem.description,
                                itemItem.price,
                                isPointPayment,
                                isStampsPayment,
                                providerName,
                            )
                        )
                    }
                }
                binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 16))
            }
        }

        // Order date row
        binding.containerDetail.addView(createDateRow(requireContext(), context?.let { DateUtils.formatDateTimeLocalized(it, order.createdAt) }))

        // Subscription note for credit card payments
        if (order.payments?.firstOrNull()?.type == "credit_card") {
            // The note appears only when the first payment's type is exactly "credit_card",
            // compared case-sensitively.
            binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 0))
            binding.containerDetail.addView(
                createNoteView(
                    getString(R.string.note_purchase_subscription)
                )
            )
        }

        // Amount payment row
        order.payments?.firstOrNull()?.let {
            val vendor = order.vendors?.firstOrNull()
            // For this provider the shown amount is the first integration's amount rather than the
            // payment's. A null amount is formatted as 0.0.
            val paymentAmount = if (vendor?.transaction?.provider == "GarudaMilesAdapter") {
                vendor.integrations?.firstOrNull()?.amount
            } else {
                it.amount
            }
            val amountString =
                AmountFormatter.format(isPointPayment, isStampsPayment, paymentAmount ?: 0.0)
            binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 0))
            binding.containerDetail.addView(createAmountRow(requireContext(), amountString))
        }

        // Transaction id div
        binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 0))
        binding.containerDetail.addView(
            requireContext().generateCopyAbleTitleTextView(
                requireActivity(),
                resources.getString(R.string.transaction_id), order.id
            )
        )
        // Reference code div
        order.vendors?.firstOrNull()?.integrations?.firstOrNull()?.reference.let {
            // The reference row is added only for a non-blank value and is shown without the copy
            // action.
            if (!it.isNullOrBlank()) {
                binding.containerDetail.addView(
                    requireContext().generateCopyAbleTitleTextView(
                        requireActivity(),
                        resources.getString(R.string.label_reference_code),
                        it,
                        copyableEnable = false,
                    )
                )
            }
        }

        // Payment method div
        order.payments?.firstOrNull()?.apply {
            // A blank label falls back to the credit-card string when the type matches
            // "credit_card" ignoring case, otherwise to the raw type. The row is skipped when both
            // are blank.
            var paymentMethod = label
            if (paymentMethod.isNullOrBlank()) {
                paymentMethod = if (type.equals("credit_card", ignoreCase = true)) {
                    getString(R.string.label_payment_credit_card)
                } else {
                    type
                }
            }

            if (!paymentMethod.isNullOrBlank()) {
                binding.containerDetail.addView(createSpacer(requireContext(), topPadding = 0))
                binding.containerDetail.addView(
                    requireContext().createLabelValueRow(
                        resources.getString(R.string.label_payment_method),
                        paymentMethod.replaceFirstChar { it.uppercase() },
                    )
                )
            }
        }
        // Merchant info div
        order.items?.firstOrNull()?.merchant?.let { merchantName ->
            if (merchantName.isNotBlank()) {
                // The merchant is taken from the first item only, even for multi-item orders.
                binding.containerDetail.addView(
                    requireContext().createLabelValueRow(
                        resources.getString(R.string.label_merchant),
                        merchantName.replaceFirstChar { it.uppercase() },
                    )
                )
            }
        }

        binding.buttonClose.setOnClickListener {
            // Close reuses the Done handler, so any change to the exit behaviour belongs in that
            // handler alone.
            binding.buttonDone.performClick()
        }
        // Back leaves the receipt as Close does, so no checkout of the paid order stays under it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { binding.buttonDone.performClick() }
        binding.buttonDone.setOnClickListener {
            val orderId = order.orderNo
            // Without an order number no detail screen opens, but the host is still finished
            // below.
            if (orderId != null) {
                val destinationIntent = TrxDetailActivity.createIntent(requireContext(), orderId)

                startActivity(destinationIntent)
            }
            // The host is always given RESULT_OK and finished, whether or not the detail activity
            // was started.
            hostActivity()?.setResult(Activity.RESULT_OK)
            hostActivity()?.finish()
        }
    }
}
