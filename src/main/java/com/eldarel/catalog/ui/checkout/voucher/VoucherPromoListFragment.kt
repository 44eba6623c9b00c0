/*
 * Shows the checkout's vouchers and promos in a searchable list and lets the user pick one or open
 * its details. The fragment uses the activity-scoped CheckoutViewModel's voucherPromoHandler,
 * starts a load, and wires the search field to the handler's keyword. The handler's vouchers,
 * selected voucher and count are observed and pushed into VoucherAdapter. Each row's holder
 * reports taps through VoucherActionListener back to the fragment, which either navigates to a
 * details screen or changes the selection and returns to checkout. The selected id stored in the
 * adapter decides how every row is drawn, so changing it redraws all rows.
 */
package com.eldarel.catalog.ui.checkout.voucher

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import viewmodel.CheckoutViewModel
import com.eldarel.suntory.catalog.R
import com.eldarel.suntory.R.color as AppColor
import com.eldarel.suntory.R.string as AppString
import com.eldarel.wallet.base.BaseFragment
import app.payment.CurrencyInfo
import app.binding.FragmentShopVoucherListBinding
import app.binding.ItemShopVoucherBinding
import promo.VoucherPromo
import app.common.ui.AmountFormatter
import app.common.ui.bindSearchText
import app.common.ui.DateUtils
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.setGrayscale
import app.common.ui.show
import app.common.ui.toggleKeyboardFor
import viewbinding.viewBinding

class VoucherPromoListFragment : BaseFragment(R.layout.fragment_shop_voucher_list) {

    private val binding by viewBinding(FragmentShopVoucherListBinding::bind)
    /**
     * Scoped to the activity, so the handler and its selection are shared with the checkout screen
     * this list returns to.
     */
    private val vm: CheckoutViewModel by viewModels({ requireActivity() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tToolbar.setNavigationOnClickListener { onNavigationClick(it) }

        // With no handler, nothing below runs: no load, no adapter and no observers, so the list
        // stays empty.
        vm.voucherPromoHandler?.let { handler ->

            handler.loadVouchers()
            // The stored keyword is put back into the field first; after that, every edit is
            // written to the handler, with null text stored as an empty string.
            binding.etSearch.setText(handler.searchKeyword.value ?: "")
            binding.etSearch.bindSearchText {
                handler.searchKeyword.value = it?.toString() ?: ""
            }

            // Both values must already be set when this screen opens; the !! assertions throw
            // otherwise. The total is taken once, so rows compare against the cart total as it was
            // on entry.
            val amount = vm.sumTotalItemPrice.value!!.toDouble()
            val currencyInfo = vm.cardDetail.value!!.merchant.let {
                CurrencyInfo(it?.currency, it?.decimal)
            }

            val voucherAdapter = VoucherAdapter(amount, currencyInfo,
                object : VoucherActionListener {
                    override fun onVoucherUse(data: VoucherPromo) {

                        // Returns to checkout first, then posts the new selection; postValue
                        // delivers it on the main thread afterwards.
                        findNavController().popBackStack(R.id.checkoutFragment, false)

                        // Using the selected voucher, or one of its group, again clears the selection
                        val selectedVoucher = handler.selectedVoucher.value
                        // Example with selected id 5: tapping voucher 5 clears; tapping voucher 7
                        // whose group holds 5 clears; tapping voucher 7 without 5 in its group
                        // selects 7. With nothing selected, any tap selects.
                        if (selectedVoucher?.id != data.id) {

                            val groupVoucherId = selectedVoucher?.id
                            val voucherIds = data.vouchers.map { it.id }
                            if (groupVoucherId == null ||
                                !voucherIds.contains(groupVoucherId)
                            ) {
                                handler.selectedVoucher.postValue(data)
                                return
                            }
                        }

                        handler.selectedVoucher.postValue(null)
                    }

                    override fun onVoucherDetails(data: VoucherPromo) {

                        // Promos open a bottom sheet, other vouchers a full detail screen, each
                        // built from the tapped item.
                        if (data.isPromo) {

                            navigate(
                                R.id.action_voucherPromoList_to_promoDetailBottomSheetFragment,
                                PromoDetailBottomSheet.createArgs(data)
                            )
                        } else {

                            navigate(
                                R.id.action_voucherPromoList_to_voucherPromoDetailFragment,
                                VoucherPromoDetailFragment.createBundle(data)
                            )
                        }
                    }

                })

            binding.rvVouchers.run {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = voucherAdapter
            }

            // All three observers are bound to the view lifecycle, so they stop when the view is
            // destroyed.
            handler.selectedVoucher.observe(viewLifecycleOwner) { onSelectedVoucherChanged(voucherAdapter, it) }

            handler.voucherCount.observe(viewLifecycleOwner) { onItemCountChanged(it) }

            handler.vouchers.observe(viewLifecycleOwner) { onVouchersChanged(voucherAdapter, it) }

            // Only insert and remove events re-check the empty state; a change that keeps the size
            // does not.
            voucherAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(i: Int, i1: Int) {
                    checkEmpty()
                }

                override fun onItemRangeRemoved(i: Int, i1: Int) {
                    checkEmpty()
                }

                // The empty state is only shown for a search without results
                fun checkEmpty() {
                    val itemCount = voucherAdapter.itemCount
                    val keyword = binding.etSearch.text
                    // Example: keyword "abc" with 0 items shows the empty state; a blank keyword
                    // with 0 items hides it.
                    setEmptyStateVisible(itemCount <= 0 && keyword.isNotBlank())
                }
            })
        }
    }

    private fun onNavigationClick(@Suppress("UNUSED_PARAMETER") view: View) {
        activity?.onBackPressed()
    }

    private fun onSelectedVoucherChanged(adapter: VoucherAdapter, item: VoucherPromo?) {
        // A null selection returns early, so the adapter keeps its previous selectedId and rows
        // keep their look.
        if (item == null) return
        adapter.selectedId = item.id
    }

    private fun onItemCountChanged(count: Int?) {
        if (count == null) return
        // When the handler reports no items, the empty-state group is hidden, the search field
        // takes focus and toggleKeyboardFor is called; positive counts change nothing here.
        if (count <= 0) {
            binding.groupEmptyState.hide()
            binding.etSearch.requestFocus()
            toggleKeyboardFor()
        }
    }

    private fun onVouchersChanged(adapter: VoucherAdapter, items: List<VoucherPromo>?) {
        if (items == null) return
        adapter.submitList(items)
    }

    private fun setEmptyStateVisible(visible: Boolean) {
        if (visible) binding.groupEmptyState.show()
        else binding.groupEmptyState.hide()
    }

    /**
     * Rows are drawn from the cart total and currency fixed at creation, plus selectedId; taps go
     * to listener.
     */
    inner class VoucherAdapter(
        val totalPrice: Double,
        val currencyInfo: CurrencyInfo,
        var listener: VoucherActionListener

    ) : ListAdapter<VoucherPromo, VoucherAdapter.VoucherViewHolder>(
        object : DiffUtil.ItemCallback<VoucherPromo>() {
            override fun areItemsTheSame(
                oldItem: VoucherPromo,
                newItem: VoucherPromo
            ): Boolean {
                // Rows are matched by id, and a matched row is rebound only when equals reports a
                // change.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: VoucherPromo,
                newItem: VoucherPromo
            ): Boolean {
                return oldItem == newItem
            }
        }
    ) {

        // Every row's selected look depends on this id, so the setter rebinds the whole list
        // instead of a single position.
        var selectedId: Int? = null
            @SuppressLint("NotifyDataSetChanged")
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): VoucherViewHolder {

            return VoucherViewHolder(parent)
        }

        override fun onBindViewHolder(
            holder: VoucherViewHolder,
            position: Int
        ) {

            val item = getItem(position)
            holder.bind(item)
        }

        inner class VoucherViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            ItemShopVoucherBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).root
        ) {

            /**
             * Binds to the view inflated in the constructor call above rather than inflating
             * again.
             */
            private val binding = ItemShopVoucherBinding.bind(itemView)

            /**
             * The card tap and the details tap both go to onVoucherDetails; only onUseClicked
             * reaches onVoucherUse.
             */
            private fun onCardClicked(
                adapter: VoucherAdapter,
                data: VoucherPromo,
                @Suppress("UNUSED_PARAMETER") view: View
            ) {
                adapter.listener.onVoucherDetails(data)
            }

            private fun onDetailsClicked(
                adapter: VoucherAdapter,
                data: VoucherPromo,
                @Suppress("UNUSED_PARAMETER") view: View
            ) {
                adapter.listener.onVoucherDetails(data)
            }

            private fun onUseClicked(
                adapter: VoucherAdapter,
                data: VoucherPromo,
                @Suppress("UNUSED_PARAMETER") view: View
            ) {
                adapter.listener.onVoucherUse(data)
            }

            private fun setActionsEnabled(enabled: Boolean) {

                // Disabled rows get grey images and disabled text views; the use button itself
                // stays clickable.
                binding.ivImage.setGrayscale(!enabled)
                binding.ivSelected.setGrayscale(!enabled)

                binding.tvVoucherTitle.isEnabled = enabled
                binding.tvExpiration.isEnabled = enabled
                binding.tvVoucherMinSpend.isEnabled = enabled
            }

            fun bind(data: VoucherPromo) {

                val ctx = itemView.context

                binding.tvVoucherUses.text = data.usage
                binding.tvVoucherTitle.text = data.title

                binding.ivImage.loadUrlInto(
                    data.imageUrl,
                    false,
                    R.drawable.ic_drawable_vouchers_tile,
                )

                // A null quantity counts as 1, so the ribbon shows only for 2 or more, e.g. 3
                // shows "x3".
                val usedTimes = data.quantity ?: 1
                if (usedTimes > 1) {
                    binding.ribQuantity.show()
                    binding.ribQuantity.text = "x${usedTimes}"
                } else binding.ribQuantity.hide()

                // A null minimum is treated as 0.0, which gives the no-minimum label.
                val minSpendAmount = data.minTransaction ?: 0.0
                if (minSpendAmount > 0.0) {

                    val format = ctx.resources.getString(AppString.label_min_transaction)
                    val price = AmountFormatter.formatAmount(
                        false, false, minSpendAmount,
                        currencyInfo.currency, currencyInfo.decimal)

                    // The formatted price is inserted into the localized label's format
                    // placeholder.
                    val minSpend = String.format(format, price)

                    binding.tvVoucherMinSpend.text = minSpend
                } else {
                    binding.tvVoucherMinSpend.setText(AppString.lable_no_min_transaction)
                }

                val isBelowMinSpend = data.isBelowMinTransaction(totalPrice)

                // A row is drawn as selected when its own id or any id in its group equals
                // selectedId. Example: selectedId 12 and a row with id 4 whose group holds 12 and
                // 13 counts as selected. With selectedId null, every row is unselected.
                val selectedVoucherIdsInGroup = data.vouchers.map { it.id }
                val isUnselected = data.id != selectedId
                        && selectedVoucherIdsInGroup.none { it == selectedId }
                if (isUnselected) {

                    binding.rvGroupVouchers.visibility = View.GONE
                    // Below the minimum spend the button reads as a details link rather than a use
                    // action.
                    if (isBelowMinSpend) {
                        binding.rbVoucherUse.setText(AppString.btn_see_details)
                    } else binding.rbVoucherUse.setText(AppString.button_use_now)

                    binding.rbVoucherUse.setTextColor(
                        ContextCompat.getColor(ctx, AppColor.app_colorPrimary)
                    )

                    binding.tvExpiration.show()

                    val expiryDate = data.expiredDate
                    if (expiryDate.isNullOrEmpty()) {
                        binding.tvExpiration.setText(AppString.label_no_expiry)
                    } else {
                        val expiry = SpannableStringBuilder()

                        val label = ctx.getString(AppString.label_expires_on)
                        // The label is formatted with an empty argument, and the date is appended
                        // separately so only the date can be made bold.
                        val expiryLabel = String.format(label, "")

                        expiry.append("$expiryLabel ")
                        val startIndex = expiry.length
                        expiry.append(DateUtils.formatDate(data.expiredDate))
                        // The bold span runs from the end of the label to the end of the text,
                        // covering just the date.
                        expiry.setSpan(
                            StyleSpan(Typeface.BOLD),
                            startIndex,
                            expiry.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        binding.tvExpiration.text = SpannedString(expiry)
                    }
                } else {
                    // A selected row shows its group list and a use-later button in the error
                    // color, and hides the expiry line.
                    binding.rvGroupVouchers.visibility = View.VISIBLE
                    binding.rbVoucherUse.setText(AppString.button_use_later)
                    binding.rbVoucherUse.setTextColor(
                        ContextCompat.getColor(ctx, AppColor.text_error)
                    )
                    binding.tvExpiration.hide()
                }

                // Listeners are set again on every bind because recycled holders would otherwise
                // keep the last item's data.
                itemView.setOnClickListener { v ->
                    onCardClicked(this@VoucherAdapter, data, v)
                }
                // Rows below the minimum spend route the button to details instead of use, so such
                // a voucher cannot be selected from this list.
                if (isBelowMinSpend) {
                    binding.rbVoucherUse.setOnClickListener { v ->
                        onDetailsClicked(this@VoucherAdapter, data, v)
                    }

                    setActionsEnabled(false)
                } else {
                    binding.rbVoucherUse.setOnClickListener { v ->
                        onUseClicked(this@VoucherAdapter, data, v)
                    }

                    setActionsEnabled(true)
                }
            }
        }
    }

    /**
     * Implemented by the fragment; the adapter calls it from row taps with the bound item.
     */
    interface VoucherActionListener {
        fun onVoucherUse(data: VoucherPromo)
        fun onVoucherDetails(data: VoucherPromo)
    }
}
