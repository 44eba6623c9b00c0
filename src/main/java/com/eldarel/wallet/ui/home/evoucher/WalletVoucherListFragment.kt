/*
 * Lists vouchers from a paged list held by a view model scoped to the activity, not the fragment.
 * Taps on voucher items navigate to the voucher activity with extras built by
 * VoucherActivity.createIntent. Other item types are ignored.
 */
package com.eldarel.wallet.ui.home.evoucher

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import app.binding.FragmentWalletPageBinding
import app.location.ListItem
import app.wallet.pager.WalletListViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import viewbinding.viewBinding
import walletlist.WalletItemAdapter

/**
 * Home's "my vouchers": the wallet's e-vouchers from the home screen's pager, refreshed each time
 * the screen shows; a tap opens the voucher.
 */
class WalletVoucherListFragment : BaseFragment(R.layout.fragment_wallet_page) {

    /**
     * Any fragment of the same activity that asks this way gets the same view model and pager.
     */
    private val viewModel by viewModels<WalletListViewModel>({ requireActivity() })
    private val binding by viewBinding(FragmentWalletPageBinding::bind)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = WalletItemAdapter(selectable = false, onClick = { item, _ ->
            if (item is ListItem.VoucherItem) {
                navigate(
                    R.id.action_walletVoucherListFragment_to_voucherActivity,
                    VoucherActivity.createIntent(item, hidden = false).extras
                )
            }
        })
        binding.rvItems.adapter = adapter
        // The cast treats the observed list as a PagedList of ListItem for the adapter, which the
        // suppression above permits.
        viewModel.voucherPager.pagedList.observe(viewLifecycleOwner) { adapter.submitList(it as PagedList<ListItem>) }
    }

    override fun onResume() {
        super.onResume()
        // The pager reloads each time the fragment resumes, for example after returning from a
        // voucher's detail.
        viewModel.voucherPager.refresh()
    }
}
