/*
 * Shows the details of one voucher promo in a bottom sheet and lets the user select or clear it
 * for checkout. The promo arrives in the fragment arguments, and the merchant currency, item total
 * and current voucher selection come from a CheckoutViewModel shared with the activity. The
 * selected voucher is observed so the action button reads "use now" or "use later". Tapping the
 * button returns to the checkout fragment and writes the new selection back to the view model.
 * Promos that are unavailable for the current total hide the button and gray out the content.
 */
package com.eldarel.catalog.ui.checkout.voucher

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import viewmodel.CheckoutViewModel

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.suntory.R
import com.eldarel.suntory.catalog.R as CatalogR

import app.binding.BottomSheetPromoCodeBinding
import viewbinding.viewBinding
import promo.VoucherPromo
import app.common.ui.AmountFormatter
import app.common.ui.HtmlFormatter
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.setGrayscale
import app.common.ui.show

class PromoDetailBottomSheet: BottomSheetDialogFragment() {

    companion object {
        private const val ARG_DATA = "arg-data"

        /**
         * Build the arguments with this method, because onViewCreated reads ARG_DATA with !! and
         * crashes if the key is absent.
         */
        fun createArgs(data: VoucherPromo) = bundleOf(
            ARG_DATA to data
        )
    }

    private val binding by viewBinding(BottomSheetPromoCodeBinding::bind)
    /**
     * Scoped to the activity, so a selection written here reaches the checkout screen's instance
     * of the same view model.
     */
    private val vm: CheckoutViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        BottomSheetPromoCodeBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        bClose.setOnClickListener { dismiss() }

        val data = requireArguments().getParcelable<VoucherPromo>(ARG_DATA)!!

        val merchant = vm.cardDetail.value?.merchant
        val minTransaction = data.minTransaction
        // The total must already be set before this sheet opens, or !! throws.
        val totalItemPrice = vm.sumTotalItemPrice.value!!
        val quantity = data.quantity ?: 0

        tvTitle.text = data.title
        tvDescription.text = data.description
        ivVoucher.loadUrlInto(data.imageUrl, false, CatalogR.drawable.ic_drawable_vouchers_tile)
        // A null or empty expiry falls through to the no-expiry label. Otherwise the label is
        // formatted with an empty argument, and the HTML-formatted expiry is appended after it
        // with a bold span from start to the end of the text.
        tvExpiry.text = (data.expiry)?.takeIf { it.isNotEmpty() }?.run {
            val builder = SpannableStringBuilder()
            val expiryLabelText = root.context.getString(R.string.label_expires_on)
            builder.append("${String.format(expiryLabelText, "")} ")
            val start = builder.length
            builder.append(HtmlFormatter.format(this))
            builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            SpannedString(builder)
        } ?: run { getString(R.string.label_no_expiry) }
        // A null or zero minimum counts as having no minimum.
        if ((minTransaction ?: 0.0) > 0) {
            tvMinTransaction.text = String.format(resources.getString(R.string.label_min_transaction), AmountFormatter.format(false, false, minTransaction ?: 0.0, merchant?.currencyCode, merchant?.currencySymbol))
        } else {
            tvMinTransaction.setText(R.string.lable_no_min_transaction)
        }
        val maxDiscount = data.maxDiscount
        // The discount group is shown only for a positive maximum discount.
        if ((maxDiscount ?: 0.0) > 0) {
            gDisc.show()
            tvMaxDiscount.text = String.format(resources.getString(R.string.label_max_discount), AmountFormatter.format(false, false, maxDiscount ?: 0.0, merchant?.currencyCode, merchant?.currencySymbol))
        } else {
            gDisc.hide()
        }


        // A promo counts as selected when its id matches the selected id, or when either one's
        // voucher list contains the other's id. A match shows "use later" in the error color,
        // because tapping the button then clears the selection.
        vm.voucherSelection()?.selectedVoucher?.observe(viewLifecycleOwner) { selectedItemVoucher ->
            if (selectedItemVoucher != null) {
                if (data.id == selectedItemVoucher.id ||
                    selectedItemVoucher.vouchers.map { it.id }.contains(data.id) ||
                    data.vouchers.map { it.id }.contains(selectedItemVoucher.id)
                ) {
                    bAction.setText(R.string.button_use_later)
                    bAction.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_error))
                } else {
                    bAction.setText(R.string.button_use_now)
                    bAction.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.app_colorPrimary))
                }
            } else {

                bAction.setText(R.string.button_use_now)
                bAction.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.app_colorPrimary))
            }
        }

        // For example, with a minimum of 100 and an item total of 60, the warning shows 40
        // formatted in the merchant currency.
        if (minTransaction != null && totalItemPrice < minTransaction) {
            val remaining =
                AmountFormatter.format(false, false, minTransaction - totalItemPrice, merchant?.currencyCode, merchant?.currencySymbol)
            tvWarningMinTransaction.show()
            tvWarningMinTransaction.text =
                HtmlFormatter.format(getString(R.string.alert_promotions_min_transaction).format(remaining))
        } else {
            tvWarningMinTransaction.hide()
        }

        // The promo's own isUnavailable check, given the current total, decides whether the button
        // is offered at all.
        if (data.isUnavailable(totalItemPrice)) {
            bAction.hide()
            setActionsEnabled(false)
        } else {
            bAction.show()
            bAction.setOnClickListener {
                // The back stack pops to the checkout destination and keeps it, then the selection
                // is updated.
                findNavController().popBackStack(CatalogR.id.checkoutFragment, false)
                // Selecting an already selected promo (or one sharing its vouchers) clears the selection
                val selected = vm.voucherSelection()?.selectedVoucher?.value
                // This test is the negation of the observer's match rule, so the outcome always
                // agrees with the button label shown.
                if (selected?.id != data.id && data.vouchers.find { it.id == selected?.id } == null &&
                    selected?.vouchers?.find { it.id == data.id } == null
                ) {
                    vm.voucherSelection()?.selectedVoucher?.value = data
                } else {
                    vm.voucherSelection()?.selectedVoucher?.value = null
                }
            }
            setActionsEnabled(true)
        }
    }

    /**
     * Only the image and text views change here. The button's visibility is handled separately in
     * onViewCreated.
     */
    private fun setActionsEnabled(isEnabled: Boolean) {
        binding.run {
            ivVoucher.setGrayscale(!isEnabled)
            tvTitle.isEnabled = isEnabled
            tvDescription.isEnabled = isEnabled
            tvExpiry.isEnabled = isEnabled
        }
    }
}
