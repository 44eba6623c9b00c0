/*
 * Shows the hidden cards screen: a pager with a card page and an e-voucher page, whose tabs take
 * their titles from the pager adapter, plus a selection bar driven by the view model's selected
 * cards. Single-item actions arrive through onCardAction and either navigate to a detail
 * destination or ask for confirmation in a dialog before calling the view model. The bulk buttons
 * do the same for every card. Each confirmed view-model call shows the loader first, then
 * dismisses it in the result callback, which also passes the result to handleFragmentGenericState.
 */
package com.eldarel.wallet.ui.home.archive

import android.graphics.Color
import android.os.Bundle
import android.view.View
import archive.ArchiveViewModel
import app.card.CardPage
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import com.eldarel.wallet.ui.home.evoucher.VoucherActivity
import app.common.ui.AnalyticsTracker
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.binding.FragmentArchiveBinding
import app.dialogs.ConfirmationDialogFragment
import app.location.ListItem
import app.wallet.cards.CardPagerAdapter
import androidx.core.content.res.ResourcesCompat
import viewbinding.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.evoucher.EVoucherPage
import walletlist.WalletItemAdapter.ItemClick

class ArchiveFragment : BaseFragment(R.layout.fragment_archive) {

    private val binding by viewBinding(FragmentArchiveBinding::bind)
    private val viewModel: ArchiveViewModel by viewModel()

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen from a pushed destination logs the
        // screen again.
        AnalyticsTracker.getInstance().logScreen(screenName = "Hidden Cards")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Taken before the base setup and kept for the selection observer
        val binding = this.binding
        super.onViewCreated(view, savedInstanceState)

        initToolbar(view = view, textResId = R.string.title_hidden)
        // Read once, after the toolbar is set up, so the selection observer can restore it later;
        // falls back to transparent when there is no activity or window.
        val initialStatusBarColor = activity?.window?.statusBarColor ?: Color.TRANSPARENT

        val pages = listOf(
            CardPage(),
            EVoucherPage(),
        )
        val adapter = CardPagerAdapter(this, fragments = pages)

        binding.viewPager.adapter = adapter
        // The adapter must be set before attach, because the mediator reads it to build one tab
        // per page, asking configureTab for each position.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            configureTab(adapter, tab, position)
        }.attach()

        binding.btnClear.setOnClickListener { onClearClick() }
        binding.btnRemove.setOnClickListener { onRemoveAllClick() }
        binding.btnUnarchiveAll.setOnClickListener { onUnarchiveAllClick() }

        // Bound to the view lifecycle, so updates stop when the view is destroyed and the captured
        // binding is not touched afterwards.
        viewModel.selectedCards.observe(viewLifecycleOwner) { selectedItem ->
            updateSelectionToolbar(binding, initialStatusBarColor, selectedItem)
        }
    }

    private fun configureTab(adapter: CardPagerAdapter, tab: TabLayout.Tab, position: Int) {
        tab.text = adapter.getTitle(position)
    }

    /**
     * Dispatches one item's click: detail clicks navigate at once, while unhide and remove first
     * need a confirmation dialog shown on the child fragment manager.
     */
    fun onCardAction(item: ListItem, click: ItemClick) {
        when (click) {
            ItemClick.DETAIL_CARD -> {
                val bundle = Bundle().apply {
                    // The detail destination receives the item's card detail string and wallet id
                    // under these two keys.
                    putString("card_detail", item.cardDetail())
                    putLong("wallet_id", item.walletId())
                }
                navigate(R.id.action_archiveCardFragment_to_cardDetailFragment, bundle)
            }
            ItemClick.DETAIL_EVOUCHER -> {
                // Non-voucher items are ignored here; voucher detail differs from the stacked case
                // below only by the analytics event.
                if (item is ListItem.VoucherItem) {
                    AnalyticsTracker.getInstance().logEvent(
                        "view_e_voucher",
                        Bundle().apply { putString("source", "Hidden Cards") }
                    )

                    navigate(
                        id = R.id.action_archiveCardFragment_to_voucherActivity,
                        args = VoucherActivity.createIntent(item, hidden = true).extras
                    )
                }
            }
            ItemClick.STACKED_EVOUCHER -> {
                if (item is ListItem.VoucherItem) {
                    navigate(
                        id = R.id.action_archiveCardFragment_to_voucherActivity,
                        args = VoucherActivity.createIntent(item, hidden = true).extras
                    )
                }
            }
            ItemClick.UNHIDE -> {
                ConfirmationDialogFragment.build {
                    setTitle(getString(R.string.dialog_title_unarchive))
                    setIcon(R.drawable.ic_dialog_unhide)
                    setContent(getString(R.string.dialog_content_unarchive_card))
                    setPositiveText(getString(R.string.action_unhide))
                    setPositiveCallback {
                        loader?.show()

                        // The item id is read only when the user confirms, not when the dialog
                        // opens.
                        viewModel.unhideCard(item.itemId()) { result ->
                            handleFragmentGenericState(result)
                            loader?.dismiss()
                        }
                    }
                    setNegativeText(getString(R.string.button_cancel))
                }.show(childFragmentManager)
            }
            ItemClick.REMOVE -> {
                ConfirmationDialogFragment.create(getString(R.string.dialog_title_remove)) {
                    setIcon(2131230995)
                    setContent(getString(R.string.dialog_content_remove_wallet))
                    setPositiveText(getString(R.string.button_remove_card))
                    setPositiveCallback {
                        loader?.show()
                        // Card list items are removed as cards; any other item type, vouchers
                        // included, is removed as a voucher.
                        val type = if (item is ListItem.CardListItem) {
                            Wallet.Type.Card
                        } else {
                            Wallet.Type.Voucher
                        }
                        viewModel.removeCard(type, item.itemId()) { result ->
                            handleFragmentGenericState(result)
                            loader?.dismiss()
                        }
                    }
                    setNegativeText(getString(R.string.button_cancel))
                }.show(childFragmentManager)
            }
            else -> Unit
        }
    }

    private fun onClearClick() {
        // Emptying the selection makes the observer bring back the normal toolbar and status bar
        // color.
        viewModel.clearSelection()
    }

    private fun onRemoveAllClick() {
        ConfirmationDialogFragment.build {
            setIcon(2131230995)
            setTitle(getString(R.string.dialog_title_remove))
            setContent(getString(R.string.dialog_content_remove_wallet))
            setPositiveText(getString(R.string.button_remove_card))
            setNegativeText(getString(R.string.button_cancel))
            setPositiveCallback {
                loader?.show()
                // Unlike the single-item actions, the loader is dismissed before the result is
                // handled.
                viewModel.removeAllCards { result ->
                    loader?.dismiss()
                    handleFragmentGenericState(result)
                }
            }
        }.show(childFragmentManager)
    }

    private fun onUnarchiveAllClick() {
        ConfirmationDialogFragment.build {
            setIcon(2131230996)
            setTitle(getString(R.string.dialog_title_unarchive))
            setContent(getString(R.string.dialog_content_unarchive_wallet))
            setPositiveText(getString(R.string.button_unhide_card))
            setNegativeText(getString(R.string.button_cancel))
            setPositiveCallback {
                loader?.show()

                viewModel.unarchiveAllCards { result ->
                    loader?.dismiss()
                    handleFragmentGenericState(result)
                }
            }
        }.show(childFragmentManager)
    }

    /**
     * Swaps between the normal toolbar and the selection bar, and recolors the status bar to
     * match.
     */
    private fun updateSelectionToolbar(
        binding: FragmentArchiveBinding,
        initialStatusBarColor: Int,
        selection: List<ListItem>?
    ) {
        // A null selection leaves the bars as they are; only a non-null list changes them.
        val selectedItem = selection ?: return
        val size = selectedItem.size
        // For example, three selected items hide the toolbar, show the selection bar and fill the
        // label with "3"; an empty list restores the toolbar and the color captured when the view
        // was created.
        if (size > 0) {
            binding.toolbar.hide()
            binding.lytSelection.show()
            activity?.window?.statusBarColor =
                ResourcesCompat.getColor(resources, R.color.colorAccent, null)

            val text = getString(R.string.label_item_selected, size.toString())
            binding.txtSelection.text = String.format(text)
        } else {
            binding.toolbar.show()
            binding.lytSelection.hide()
            activity?.window?.statusBarColor = initialStatusBarColor
        }
    }

    companion object
}
