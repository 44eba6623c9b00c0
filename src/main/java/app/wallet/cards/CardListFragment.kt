/*
 * Shows the wallet's cards in a paged RecyclerView and turns each card action into a navigation or
 * a confirmation dialog. The activity-scoped WalletListViewModel supplies cardPager. Its pagedList
 * feeds the adapter, its networkState goes to the generic state handler, and its refreshState
 * drives the swipe spinner, an execution trace and the empty view. CardListAdapter builds each
 * card's popup menu and reports the chosen entry through the onClick callback set up in
 * onViewCreated. A loading flag raised when a refresh starts is consumed by observeCards on the
 * next list, which then opens the first registered, unarchived card.
 */
package app.wallet.cards

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.paging.PagedList
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.common.decoration.ItemSpacingDecoration
import livedata.combineWith
import app.paging.PagingFetcher
import app.common.recycler.BaseListAdapter
import app.common.recycler.BaseListAdapter.ActionType
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.dialogs.ConfirmDialog
import app.location.ListItem
import app.wallet.api.Resource
import app.wallet.pager.BaseWalletViewModel
import app.wallet.pager.WalletListViewModel
import com.instabug.apm.APM
import com.instabug.apm.model.ExecutionTrace
import com.eldarel.common.model.network.response.CardListResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys
import app.binding.FragmentWalletCardListBinding
import viewbinding.viewBinding
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.ui.common.barcode.BarcodeNumberFragment

class CardListFragment : BaseWalletViewModel(R.layout.fragment_wallet_card_list) {

    /**
     * Scoped to the activity, so every fragment of the same activity shares this instance,
     * including its loading flag and pagers.
     */
    val viewModel by viewModels<WalletListViewModel>({ requireActivity() })
    /**
     * Holds the execution trace of the refresh in progress; null when no refresh is being timed.
     */
    private var trace: ExecutionTrace? = null

    private val binding by viewBinding(FragmentWalletCardListBinding::bind)

    /**
     * The selection-mode check and click callback are handed to BaseListAdapter; this class adds
     * only the per-card popup menu.
     */
    class CardListAdapter(
        isOnSelectionMode: () -> Boolean,
        onClick: (ListItem.CardListItem, ActionType) -> Unit,
    ) :
        BaseListAdapter<ListItem.CardListItem>(isOnSelectionMode, onClick) {

        // Maps a popup entry to the matching ActionType and forwards it through onClick; other ids
        // do nothing. Returns false in every case.
        private fun onMenuItemSelected(data: ListItem.CardListItem, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_remove -> {

                    onClick(data, ActionType.REMOVE)

                }
                R.id.menu_hide -> {

                    onClick(data, ActionType.HIDE)

                }
                R.id.menu_show_qr -> {

                    onClick(data, ActionType.SHOW_QR)

                }
            }

            return false
        }

        // MenuBuilder and MenuPopupHelper are restricted AppCompat APIs, hence the lint
        // suppression; they are used only to force icons to show in the popup.
        @SuppressLint("RestrictedApi")
        override fun showMenu(v: View, data: ListItem.CardListItem) {

            val popup = PopupMenu(v.context, v)

            popup.inflate(R.menu.menu_card_item)

            // The unhide entry is removed from the inflated menu, so it is never offered for cards
            // in this list.
            popup.menu.removeItem(R.id.menu_unhide)

            val menu = popup.menu
            val size = menu.size()
            var i = 0
            // Tints each remaining entry's icon with the primary text color. For a three-item menu
            // the loop visits indexes 0, 1 and 2 and breaks once i reaches 3; the size check skips
            // an empty menu.
            if (size > 0) {
                while (true) {
                    val item = menu.getItem(i)
                    val mDrawable = item.icon
                    // mutate keeps the color filter from reaching other drawables that share the
                    // same loaded state.
                    mDrawable.mutate()
                    mDrawable.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            v.context,
                            R.color.text_primary
                        ), PorterDuff.Mode.SRC_IN
                    )
                    i++
                    if (i >= size) {
                        break
                    }
                }
            }

            popup.setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener onMenuItemSelected(data, item)
            }

            // Shown through MenuPopupHelper with forced icons instead of popup.show(), since the
            // plain popup does not display icons.
            val menuHelper = MenuPopupHelper(v.context, popup.menu as MenuBuilder, v)
            menuHelper.setForceShowIcon(true)
            menuHelper.show()
        }
    }

    /**
     * Refreshes the view model's pagers, then clears the force-refresh preference and refreshes
     * this listing as well.
     */
    private fun onSwipeRefresh(listing: PagingFetcher<ListItem.CardListItem, List<CardListResponse>>) {
        viewModel.refreshPagers()
        resetForceRefresh(listing)
    }

    private fun observeCards(
        adapter: CardListAdapter,
        cards: PagedList<ListItem.CardListItem>
    ) {
        val cardCount = cards.size

        adapter.submitList(cards)

        // After a load, open the detail of the first matching card
        if (viewModel.loading.value == true) {
            viewModel.loading.postValue(false)

            // With cards [archived, unregistered, registered] the scan below opens the third; if
            // none qualifies, nothing happens.
            val cardList = mutableListOf<Card>()

            for (i in cards) {
                cardList.add(i.card)
            }

            for (i in cardList) {
                if (!i.archived && i.isRegister) {
                    navigate(
                        R.id.action_homeFragment_to_cardDetailFragment,
                        bundleOf(
                            "card_detail" to i.number,
                            "wallet_id" to i.walletId
                        )
                    )
                    break
                }
            }

        }

    }

    /**
     * Network state of page fetches goes straight to the shared generic state handler.
     */
    private fun handleResult(result: Resource<*>) {
        handleFragmentGenericState(result)
    }

    private fun onListingState(
        binding: FragmentWalletCardListBinding,
        result: Resource<*>
    ) {
        // A Loading result ends any trace still open before starting a new one, so traces never
        // overlap; any other result ends the current one.
        val isLoading = result is Resource.Loading
        if (isLoading) {
            //Start trace
            trace?.end()
            trace = APM.startExecutionTrace("load_card_list")
            // Arms the auto-open in observeCards for the list that follows this refresh.
            viewModel.loading.postValue(true)
        } else {
            //Stop trace
            trace?.end()
            trace = null
        }

        // The spinner mirrors refresh state, so it also shows for refreshes not started by a
        // swipe, such as the one in onResume.
        binding.swipeRefresh.isRefreshing = isLoading
        handleFragmentGenericState(result)
    }

    /**
     * Null means the combined empty state is not known yet, and the view is left unchanged.
     */
    private fun onEmptyStateChanged(isEmpty: Boolean?) {
        if (isEmpty == null) return
        updateEmptyView(isEmpty)
    }


    /**
     * Writes false under the force-refresh key with apply, which saves asynchronously, and then
     * refreshes the listing.
     */
    private fun resetForceRefresh(listing: PagingFetcher<ListItem.CardListItem, List<CardListResponse>>) {
        val application = activity?.application as TadaApp
        val preferences = application.preferences
        val editor = preferences.edit()
        editor.putBoolean(PreferenceKeys.FORCE_REFRESH.toString(), false)
        editor.apply()
        listing.refresh()
    }

    /**
     * With no cards the empty layout is shown and its subtitle hidden; in either case the view
     * model's refreshing flag is reset to false.
     */
    private fun updateEmptyView(isEmpty: Boolean) {

        val emptyCard = binding.lyEmptyCard
        val subTitleEmptyCard = binding.tvSubtitleEmptyCard
        if (isEmpty) {
            emptyCard.show()
            subTitleEmptyCard.hide()
            viewModel.refreshing.value = false
        } else {
            emptyCard.hide()
            viewModel.refreshing.value = false
        }
    }

    /**
     * Refreshes the card pager on every resume, so coming back from detail or barcode screens
     * reloads the list.
     */
    override fun onResume() {
        super.onResume()
        viewModel.cardPager.refresh()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        val listing = viewModel.cardPager

        // One callback serves row taps and popup entries; each ActionType leads to a navigation or
        // a confirm dialog.
        val adapter = CardListAdapter(
            isOnSelectionMode = { viewModel.isOnSelectionMode() },
            onClick = { item, action ->
                val data = item.card

                when (action) {
                    ActionType.SHOW_QR -> {
                        // The bundle returned by BarcodeNumberFragment.newInstance, built from
                        // brand and number, is passed as the navigation arguments.
                        val bundle =
                            BarcodeNumberFragment.newInstance(
                                data.brand,
                                data.number
                            )
                        navigate(
                            R.id.action_cardListFragment_to_cardNumberFragment,
                            bundle
                        )
                    }
                    ActionType.HIDE -> {
                        // Hide and remove both ask first; on confirm the loader is shown and
                        // dismissed in the result callback after the result goes through the
                        // generic handler, and cancel does nothing.
                        ConfirmDialog(
                            requireContext(),
                            // dialog icon drawable
                            2131231319,
                            getString(R.string.dialog_title_hide),
                            getString(R.string.dialog_content_hide_wallet),
                            getString(R.string.button_hide_card),
                            getString(R.string.button_cancel),
                            object : ConfirmDialog.ConfirmDialogListener {
                                override fun onPositiveClick() {
                                    loader?.show()
                                    // The wallet is identified by the list item's id, not by the
                                    // card number.
                                    viewModel.hideWallet(item.id) { result ->
                                        handleFragmentGenericState(result)
                                        loader?.dismiss()
                                    }
                                }

                                override fun onNegativeClick() {}
                            }).show()
                    }
                    // Opens the same detail destination as observeCards, with card number and
                    // wallet id as arguments.
                    ActionType.DETAIL_CARD -> {
                        navigate(
                            R.id.action_homeFragment_to_cardDetailFragment,
                            bundleOf(
                                "card_detail" to data.number,
                                "wallet_id" to data.walletId
                            )
                        )
                    }
                    ActionType.REMOVE -> {
                        ConfirmDialog(
                            requireContext(),
                            // dialog icon drawable
                            2131230995,
                            getString(R.string.dialog_title_remove),
                            getString(R.string.dialog_content_remove_wallet),
                            getString(R.string.button_remove_card),
                            getString(R.string.button_cancel),
                            object : ConfirmDialog.ConfirmDialogListener {
                                override fun onPositiveClick() {
                                    loader?.show()
                                    viewModel.removeWallet(item.id) { result ->
                                        handleFragmentGenericState(result)
                                        loader?.dismiss()
                                    }
                                }

                                override fun onNegativeClick() {}
                            }).show()

                    }
                }
            }
        )

        binding.rvCards.adapter = adapter

        binding
            .rvCards
            .addItemDecoration(ItemSpacingDecoration(8.dpToPx()))

        binding.swipeRefresh.setOnRefreshListener {
            onSwipeRefresh(listing)
        }


        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again on the next onViewCreated.
        listing.pagedList.observe(viewLifecycleOwner) {
            observeCards(adapter, it)
        }

        listing.networkState.observe(viewLifecycleOwner) {
            handleResult(it)
        }

        listing.refreshState.observe(viewLifecycleOwner) {
            onListingState(binding, it)
        }

        // Starts false, meaning not empty, and is recomputed from the adapter's item count on each
        // insert or removal.
        val countState = MutableLiveData(false)
        // True while a refresh is in progress.
        val loadingState: LiveData<Boolean> = listing.refreshState.map {
            it is Resource.Loading
        }
        // Only inserts and removals are observed, as changes and moves leave the count as it was.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            fun updateEmptyState() {
                countState.value = adapter.itemCount <= 0
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateEmptyState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateEmptyState()
            }
        })
        // Empty only when the adapter has no items and no refresh is running: count 0 while
        // loading gives false, count 0 after loading gives true, and the lambda yields null if
        // either input is null.
        val emptyState: LiveData<Boolean?> =
            countState.combineWith(loadingState) { countState, loadingState ->
                if ((countState == null) || (loadingState == null)) {
                    null
                } else {
                    countState && !loadingState
                }
            }

        emptyState
            .observe(viewLifecycleOwner) { onEmptyStateChanged(it) }

        // Each selection change is reported to the view model together with this fragment.
        adapter.selectionTracker.addObserver(object :
            SelectionTracker.SelectionObserver<ListItem>() {
            override fun onSelectionChanged() {
                val selectionTracker = adapter.selectionTracker.selection
                viewModel.onSelectionChanged(this@CardListFragment, selectionTracker)
            }
        })

        // A clear-selection event from the view model empties the adapter's selection tracker.
        viewModel.clearSelectionEvent.observe(viewLifecycleOwner) {

            adapter.selectionTracker.clearSelection()
        }

    }
}
