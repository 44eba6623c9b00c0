/*
 * Lists the archive's e-vouchers in a paged list and reloads them whenever the page comes back to
 * the foreground. The list comes from the ArchiveViewModel owned by the parent fragment, and row
 * actions are handed to that parent, which therefore has to be an ArchiveFragment.
 */
package app.evoucher

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import app.binding.FragmentWalletPageBinding
import app.location.ListItem
import app.wallet.pager.BaseWalletViewModel
import archive.ArchiveViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.ui.home.archive.ArchiveFragment
import viewbinding.viewBinding
import walletlist.WalletItemAdapter

/**
 * A page of the hidden screen: its hidden e-vouchers, refreshed each time it shows; taps and menu
 * choices go to the hidden screen.
 */
class EVoucherPage : BaseWalletViewModel(R.layout.fragment_wallet_page) {

    /**
     * Scoped to the parent fragment, so every page under it shares one view model and one voucher
     * pager.
     */
    private val viewModel: ArchiveViewModel by viewModels({ requireParentFragment() })
    private val binding by viewBinding(FragmentWalletPageBinding::bind)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = WalletItemAdapter((requireParentFragment() as ArchiveFragment)::onCardAction)
        binding.rvItems.adapter = adapter
        viewModel.voucherPager.pagedList.observe(viewLifecycleOwner) { adapter.submitList(it as PagedList<ListItem>) }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up vouchers that changed while the page was hidden.
        viewModel.voucherPager.refresh()
    }
}
