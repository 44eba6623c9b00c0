/*
 * Shows a card's vouchers either as one full-width voucher or as a horizontal list, depending on
 * how many groups the view model emits. Observing vm.vouchers in onCreateView drives bindVouchers,
 * and taps in either layout go through openVouchers. That method either launches VoucherActivity
 * with the voucher entries or starts a claim. Claim results arrive as Resource values: one claimed
 * voucher opens at once, while several leave the last one in vm.claimBody. The next voucher
 * emission then opens the matching entry and clears claimBody.
 */
package app.voucher2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.VoucherAdapter
import app.adapter.VoucherViewHolder
import app.binding.VoucherListBinding
import app.common.ui.DateUtils
import app.common.ui.dpToPx
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.loadUrlTransformed
import app.common.ui.makeInvisible
import app.common.ui.setGrayscale
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.model.VoucherItem
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.ClaimRewardResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity

class VoucherListFragment : BaseCardDetailFragment<VoucherViewModel>(R.layout.voucher_list) {
    /**
     * The view model is scoped to this fragment, so claimBody and vouchers survive view recreation
     * but not fragment removal.
     */
    override val vm: VoucherViewModel by viewModels()

    @SuppressLint("SetTextI18n")
    private fun VoucherListBinding.bindStatus(item: VoucherItem) {
        val ctx = root.context
        // Branch order sets priority: a used item shows the green used label even if it is also
        // expired. Only items that are unused and active hide the label.
        when {
            item.isUsed -> {
                applyItemColors(ctx, disabled = true)
                tvStatus.show()
                tvStatus.text = ctx.resources.getString(R.string.label_status_used)
                tvStatus.setBackgroundDrawable(
                    ContextCompat.getDrawable(ctx, R.drawable.label_status_green)
                )
            }

            !item.isActive -> {
                tvStatus.show()
                applyItemColors(ctx, disabled = true)
                when {
                    // Among inactive items, suspended wins over expired, and anything else falls
                    // back to the black inactive label.
                    item.isSuspended -> {
                        tvStatus.setText(R.string.label_balance_suspended)
                        tvStatus.setBackgroundDrawable(
                            ContextCompat.getDrawable(ctx, R.drawable.label_status_purple)
                        )
                    }

                    item.isExpired -> {
                        tvStatus.setText(R.string.label_balance_expired)
                        tvStatus.setBackgroundDrawable(
                            ContextCompat.getDrawable(ctx, R.drawable.label_status_red)
                        )
                    }

                    else -> {
                        tvStatus.setText(R.string.label_balance_inactive)
                        tvStatus.setBackgroundDrawable(
                            ContextCompat.getDrawable(ctx, R.drawable.label_status_black)
                        )
                    }
                }
            }

            else -> {
                applyItemColors(ctx, disabled = false)
                tvStatus.hide()
            }
        }
    }

    /**
     * Both branches set the same image and text views and both ribbon colors, so a later call
     * fully overrides an earlier state when the same binding is reused.
     */
    private fun VoucherListBinding.applyItemColors(ctx: Context, disabled: Boolean) {
        if (disabled) {
            val textColor = ContextCompat.getColor(ctx, R.color.text_secondary)
            ivItem.setGrayscale(true)
            tvTitle.setTextColor(textColor)
            tvExpired.setTextColor(textColor)
            ribText.startColor = Color.parseColor("#BEC8D1")
            ribText.endColor = Color.parseColor("#BEC8D1")
        } else {
            val textColor = ContextCompat.getColor(ctx, R.color.text_primary)
            ivItem.setGrayscale(false)
            tvTitle.setTextColor(textColor)
            tvExpired.setTextColor(textColor)
            ribText.startColor = Color.parseColor("#F7A100")
            ribText.endColor = Color.parseColor("#F96D01")
        }
    }

    private fun openVouchers(items: List<VoucherItem>) {
        // Only the first item's type picks the path, and first() throws on an empty list.
        when (val voucher = items.first()) {
            is VoucherItem.VoucherEntry -> {
                // Non-entry items in a mixed list are dropped here, so only VoucherEntry vouchers
                // are passed on.
                val vouchers = items.mapNotNull { voucherItem -> (voucherItem as? VoucherItem.VoucherEntry)?.voucher }
                val bundle = VoucherActivity.bundleFor(vouchers, vm.accountId)
                navVoucher.launch(bundle)
            }

            is VoucherItem.ClaimItem -> {
                claimReward(voucher)
            }

            else -> showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    private fun claimReward(item: VoucherItem.ClaimItem) {
        val source = vm.claim(item)
        // Each claim registers a fresh observer on the returned source, bound to the view
        // lifecycle.
        source.observe(viewLifecycleOwner) {
            onClaimResult(it)
        }
    }

    private fun onClaimResult(it: Resource<*>?) {
        when (it) {
            is Resource.Loading -> loader?.show()
            is Resource.ResourceSuccess -> {
                // The cast assumes a claim success always carries a ClaimRewardResponse and throws
                // otherwise.
                val data: ClaimRewardResponse = it.data as ClaimRewardResponse
                vm.resetClaim()
                // With exactly one claimed voucher, the reward screen opens directly. With more,
                // the last one is stored so bindVouchers can open it once the refreshed list
                // contains it.
                if (data.body.size == 1) {
                    loader?.dismiss()
                    val voucher = data.body.first()
                    val bundle = VoucherActivity.bundleForReward(voucher.voucherId, voucher.rewardId, false, null, vm.accountId)
                    navVoucher.launch(bundle)
                } else {
                    loader?.dismiss()
                    val item = data.body.last()
                    vm.claimBody.postValue(item)
                }
            }

            is Resource.ErrorState -> {
                loader?.dismiss()
                handleFragmentErrorState(it)
            }

            else -> loader?.dismiss()
        }
    }

    private fun onVoucherListClicked(view: View) {
        // Does nothing until cached vouchers have been loaded.
        val vouchers = vm.cachedVouchers.value ?: return
        val bundle = VoucherActivity.bundleFor(vouchers, vm.accountId)
        navVoucher.launch(bundle)
    }

    @SuppressLint("SetTextI18n")
    private fun VoucherListBinding.bindVouchers(
        adapter: VoucherAdapter, it:
        List<Pair<CardVoucherList, List<VoucherItem>>>?
    ) {
        if (it == null) return
        // A single group uses the inline layout, bound from the first item of that group.
        if (it.size == 1) {
            recyclerView.hide()
            groupSingle.show()
            val item = it.first()
            val voucher = item.second.first()
            // Inside this lambda, it is the clicked View, while item is the group captured from
            // the outer scope.
            root.setOnClickListener {
                onVoucherItemClicked(item, it)
            }
            ivItem.loadUrlTransformed(voucher.imageUrl, 6.dpToPx())
            ivItem.setGrayscale(voucher.isUnavailable)
            val quantity = voucher.quantity()
            // The ribbon shows a count only above one, e.g. quantity 3 gives "x3".
            if (quantity > 1) {
                ribText.text = "x$quantity"
                ribText.show()
            } else {
                ribText.hide()
            }
            tvTitle.text = voucher.title
            val expired = voucher.expiryDate
            if (!expired.isNullOrBlank()) {
                tvExpired.show()
                tvExpired.text = "Exp. ${DateUtils.formatDate(expired)}"
            } else {
                tvExpired.makeInvisible()
            }
            // This runs after setGrayscale above, and applyItemColors sets grayscale again, so the
            // status decides the final image tint.
            bindStatus(voucher)
        } else {
            recyclerView.show()
            groupSingle.hide()
            // Clears the single-layout click so taps reach the list rows instead.
            root.setOnClickListener(null)
            adapter.submitList(it)
            // View all appears only with more than three groups: 4 groups show it, 3 do not. An
            // empty list also lands in this branch.
            btnViewAll.isVisible = it.size > 3
        }
        // A pending claim opens every VoucherEntry whose id matches, so duplicate matches launch
        // more than once. It is then cleared by an asynchronous post.
        vm.claimBody.value?.also { value ->
            it.forEach { voucher ->
                val items = voucher.second
                items.forEach { item ->
                    if (item is VoucherItem.VoucherEntry && item.voucher.id == value.voucherId) {
                        val vouchers = listOf(item.voucher)
                        val bundle = VoucherActivity.bundleFor(vouchers = vouchers, vm.accountId)
                        navVoucher.launch(bundle)
                    }
                }
            }
            vm.claimBody.postValue(null)
        }
    }

    private fun onVoucherItemClicked(item: Pair<CardVoucherList, List<VoucherItem>>, view: View) {
        // The view is unused; only the group's items are forwarded.
        openVouchers(item.second)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Adds no handling beyond the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = VoucherListBinding.inflate(inflater, container, false)
        // Items scroll sideways in a single row.
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext()).also {
            it.orientation = RecyclerView.HORIZONTAL
        }
        // Each view holder routes its click to openVouchers, the same path the single layout uses.
        val adapter: VoucherAdapter = VoucherAdapter { VoucherViewHolder(this) { openVouchers(it) } }
        binding.recyclerView.adapter = adapter
        binding.btnViewAll.setOnClickListener(::onVoucherListClicked)
        // The binding and adapter created above are captured here, so every emission rebinds this
        // view's widgets.
        vm.vouchers.observe(viewLifecycleOwner) { binding.bindVouchers(adapter, it) }
        return binding.root
    }

    companion object
}
