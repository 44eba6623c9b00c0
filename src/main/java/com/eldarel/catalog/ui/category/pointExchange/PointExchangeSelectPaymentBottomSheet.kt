/*
 * Shows a bottom sheet listing payment methods for a point exchange and writes the user's choice
 * back to a view model shared across the navigation graph. onCreateView builds a private adapter
 * from the selected variant's max amount and the view model's minimum, then watches the view
 * model's state. On a Loaded state it passes the payments and the merchant's default amount to the
 * adapter and toggles a "balance not enough" notice. The adapter keeps payments with the same
 * title together, uses separate row types for internal and external payments, and makes each row
 * clickable only when it is enabled. Tapping an enabled row closes the sheet and sets
 * paymentSelection.
 */
package com.eldarel.catalog.ui.category.pointExchange

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.RoundingHelper
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseBottomSheetDialogFragment
import com.eldarel.wallet.datasource.model.Payment2
import app.binding.ItemPaymentExternalBinding
import app.binding.ItemPaymentInternalBinding
import app.binding.PaymentBottomSheetBinding
import app.common.ui.AmountFormatter
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.setViewGroupEnabled
import app.common.ui.show
import viewmodel.PointExchangeViewModel
import kotlin.math.floor

class PointExchangeSelectPaymentBottomSheet : BaseBottomSheetDialogFragment() {
    /**
     * Scoped to the point-exchange navigation graph, so this is the same instance other
     * destinations in that graph use; selectedVariant is read from it and paymentSelection is
     * written to it.
     */
    private val viewModel by navGraphViewModels<PointExchangeViewModel>(
        com.eldarel.suntory.catalog.R.id.catalog_point_exchange_navigation
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return PaymentBottomSheetBinding.inflate(inflater, container, false).also { binding ->
            binding.backButton.setOnClickListener { findNavController().popBackStack() }
            // Max and min amounts are captured once, when the view is created; later changes to
            // selectedVariant do not reach an adapter that already exists. On click the sheet is
            // popped first and the selection is written afterwards.
            val adapter = PaymentAdapter(viewModel.selectedVariant.maxAmount, viewModel.getMinAmount(), { link ->
                findNavController().popBackStack()
                viewModel.paymentSelection.value = link
            })
            binding.recyclerView.adapter = adapter
            // The tint is applied only when the decoration has a drawable; a null drawable leaves
            // the divider untinted.
            binding.recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                drawable?.setTint(ContextCompat.getColor(binding.root.context, R.color.border))
            })
            // Only the Loaded state is handled; any other state leaves the list and the notice as
            // they were.
            viewModel.state.observe(viewLifecycleOwner) { state ->
                if (state is PointExchangeViewModel.PaymentListState.Loaded) {
                    val payments = state.payments
                    val internalPayments = payments.filterIsInstance<Payment2.Internal>()
                    val cardDetailResource = viewModel.cardState.cardDetail.value
                    // The merchant's defaultAmount becomes the adapter's selectedAmount; it is
                    // null when the card detail or its merchant is missing.
                    adapter.submitPayments(payments, cardDetailResource?.merchant?.defaultAmount)
                    val variant = viewModel.selectedVariant
                    // The notice is shown only when there is at least one internal payment and
                    // none has a raw balance of at least maxAmount. For example, balances 50 and
                    // 80 with maxAmount 100 show it. With no internal payments it stays hidden.
                    val hasInternalPaymentEnough = internalPayments.any { it.balance >= variant.maxAmount }
                    if (internalPayments.isNotEmpty() && !hasInternalPaymentEnough) {
                        binding.tvInfoBalanceNotEnough.show()
                    } else {
                        binding.tvInfoBalanceNotEnough.hide()
                    }
                }
            }
        }.root
    }

    private inner class PaymentAdapter(
        val maxAmount: Double,
        val minAmount: Double,
        val onItemClick: (link: Payment2) -> Unit,
    ) : RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder>() {

        private var payments: List<Payment2> = emptyList()
        /**
         * Set only by submitPayments. When it is above zero, internal balances are shown without
         * flooring.
         */
        var selectedAmount: Int? = null
            private set

        /**
         * Several category codes share a label (bank_transfer and virtual_account, ewallet and
         * e_wallet); any unknown code falls back to text_other.
         */
        private fun Context.buildLabel(category: String): String {
            return when (category) {
                "bank_transfer" -> getString(R.string.label_payment_online_banking)
                "virtual_account" -> getString(R.string.label_payment_online_banking)
                "ewallet" -> getString(R.string.label_e_wallet)
                "e_wallet" -> getString(R.string.label_e_wallet)
                "credit_card" -> getString(R.string.label_payment_credit_card)
                "tada" -> getString(R.string.label_payment_point_or_balance)
                else -> getString(R.string.text_other)
            }
        }

        inner class InternalPaymentViewHolder(parent: ViewGroup) :
            PaymentViewHolder(ItemPaymentInternalBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {
            private val binding = ItemPaymentInternalBinding.bind(itemView)

            override fun bind(payment: Payment2, position: Int) {
                val internalPayment = payment as Payment2.Internal
                val context = binding.root.context

                // This is the enabling threshold. For Fixed payments, both bounds are converted by
                // the payment's conversionRate and the converted minimum is rounded up using a
                // value RoundingHelper derives from the converted maximum. Other internal payments
                // use minAmount unconverted.
                val maxPoint = if (payment is Payment2.Internal.Fixed) {
                    val max = maxAmount / internalPayment.conversionRate
                    val min = minAmount / internalPayment.conversionRate
                    RoundingHelper.roundUpTo(min, to = RoundingHelper.findIntegralMultiple(max).first)
                } else {
                    minAmount
                }
                val balance = internalPayment.balance
                // The row is enabled only if the payment is available and its unconverted balance
                // reaches the threshold.
                val enabled = payment.isAvailable && balance >= maxPoint
                if (enabled) {
                    binding.root.setViewGroupEnabled(true)
                    binding.tvAmount.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    binding.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    binding.root.setOnClickListener { onItemClick(payment) }
                    binding.tvMinAmount.hide()
                } else {
                    binding.root.setViewGroupEnabled(false)
                    binding.tvAmount.setTextColor(ContextCompat.getColor(context, R.color.text_tertiary))
                    binding.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_tertiary))
                    // The listener and colours are reset in both branches because recycled holders
                    // would otherwise keep state from an earlier row.
                    binding.root.setOnClickListener(null)
                    val maxFormatted = NumberFormatter.formatAmount(maxPoint)
                    // The minimum hint appears only when the formatter returns non-blank text;
                    // otherwise it is hidden.
                    if (maxFormatted.isNotBlank()) {
                        binding.tvMinAmount.show()
                        binding.tvMinAmount.text = buildSpannedString {
                            append(context.getString(R.string.error_minimum_to_be_converted_value))
                            bold { append(maxFormatted) }
                        }
                    } else {
                        binding.tvMinAmount.hide()
                    }
                }

                binding.tvName.text = payment.name
                binding.tvTitle.isVisible = payment.showTitle
                binding.tvTitle.text = context.buildLabel(payment.title)

                binding.ivCard.loadUrlInto(internalPayment.image, placeholder = R.drawable.no_image_default)

                // Fixed payments show the raw balance (ratio 1.0); others divide by
                // conversionRate, so a balance of 250 at rate 2.5 shows as 100.
                val ratio = if (payment is Payment2.Internal.Fixed) 1.0 else internalPayment.conversionRate
                val amount = internalPayment.balance / ratio
                // Without a positive selectedAmount the value is floored, so 100.7 is shown as
                // 100.0; with one it stays 100.7.
                val amountCollectPoints = if ((selectedAmount ?: 0) > 0) amount else floor(amount)
                // The case-insensitive "stamps" name check is tested before isPointProgram, so it
                // wins when both apply.
                if (payment.name.contains("stamps", ignoreCase = true)) {
                    binding.tvAmount.text = AmountFormatter.formatBalance(false, true, amountCollectPoints)
                } else if (internalPayment.isPointProgram) {
                    binding.tvAmount.text = AmountFormatter.formatPoints(amountCollectPoints)
                } else {
                    binding.tvAmount.text = AmountFormatter.formatAmount(amountCollectPoints)
                }
            }
        }

        inner class ExternalPaymentViewHolder(parent: ViewGroup) :
            PaymentViewHolder(ItemPaymentExternalBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {
            private val binding = ItemPaymentExternalBinding.bind(itemView)

            override fun bind(payment: Payment2, position: Int) {
                val externalPayment = payment as Payment2.External
                val context = binding.root.context

                // External rows depend on isAvailable alone; no balance threshold applies to them.
                if (payment.isAvailable) {
                    binding.root.setOnClickListener { onItemClick(payment) }
                } else {
                    binding.root.setOnClickListener(null)
                }
                binding.layoutUnavailable.isVisible = !payment.isAvailable
                binding.tvTitle.isVisible = payment.showTitle
                binding.tvTitle.text = context.buildLabel(payment.title)
                binding.tvName.text = payment.name
                // The error text appears only for unavailable payments that carry a non-blank
                // message.
                if (!payment.isAvailable && !externalPayment.errorMessage.isNullOrBlank()) {
                    binding.tvExternalError.show()
                    binding.tvExternalError.text = externalPayment.errorMessage
                } else {
                    binding.tvExternalError.hide()
                }
                binding.ivCard.setImageResource(externalPayment.imageResource)
            }
        }

        abstract inner class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            abstract fun bind(payment: Payment2, position: Int)
        }

        override fun getItemCount(): Int = payments.size

        override fun getItemViewType(position: Int): Int {
            // Must stay in step with onCreateViewHolder: 2 means internal and 3 means any other
            // payment.
            return if (payments[position] is Payment2.Internal) 2 else 3
        }

        override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
            holder.bind(payments[position], position)
        }

        /**
         * The else branch throws, but getItemViewType only ever returns 2 or 3.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
            return when (viewType) {
                2 -> InternalPaymentViewHolder(parent)
                3 -> ExternalPaymentViewHolder(parent)
                else -> error("undefined type")
            }
        }

        fun submitPayments(list: List<Payment2>, selectedAmount: Int?) {
            // Groups payments by title; only the first of each group shows its title
            val sorted = list
                .groupBy { it.title }
                .flatMap {
                    val payments = it.value
                    // groupBy keeps titles in the order they first appear and keeps items in order
                    // within each group. So [A1, B1, A2] becomes [A1, A2, B1], and A1 and B1 get
                    // showTitle true. The flag is set on the payment objects passed in, so it
                    // changes them in place.
                    payments.mapIndexed { index, payment -> payment.also { payment.showTitle = index == 0 } }
                }
            payments = sorted
            this.selectedAmount = selectedAmount
            // Every row is rebound, because the new selectedAmount affects how each internal row
            // displays its amount.
            notifyDataSetChanged()
        }
    }

    companion object
}
