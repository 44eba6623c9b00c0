/*
 * Shows a paged list of a card's transactions with a loading indicator and an empty state, and
 * opens a detail screen when a row is tapped. The view model turns the shared card detail into a
 * transaction source. That source feeds both the paged list and a load-state stream. The fragment
 * observes both streams from onViewCreated and rechecks the empty state after each list submission
 * and each successful load.
 */
package app.history2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentCardTransactionBinding
import app.common.ui.handleFragmentErrorState
import app.common.ui.provideViewModel
import app.location.TransactionRepository
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.CardTransactionResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import viewbinding.viewBinding

class CardTransactionFragment :
    BaseCardDetailFragment<CardTransactionFragment.CardTransactionViewModel>(R.layout.fragment_card_transaction) {

    private val binding by viewBinding(FragmentCardTransactionBinding::bind)
    /**
     * Lazy creation means provideViewModel runs once per fragment instance, so onViewCreated and
     * both observers share one view model.
     */
    override val vm by lazy { provideViewModel(CardTransactionViewModel()) }

    private fun updateEmptyState() {
        val adapter = binding.recyclerView.adapter
        // The empty view shows only when an adapter is attached and holds zero items; with no
        // adapter yet, or with one or more rows, it stays hidden.
        binding.emptyState.visibility = if (adapter == null || adapter.itemCount != 0) View.GONE else View.VISIBLE
        binding.emptyImage.setImageResource(R.drawable.ic_empty_transaction_card)
    }

    private fun onTransactionsChanged(
        adapter: TransactionHistoryAdapter,
        pagingData: PagedList<CardTransactionResponse>?
    ) {
        // A null paged list, which the view model yields while there is no card id, is ignored and
        // leaves the current rows and empty state untouched.
        pagingData ?: return
        adapter.submitList(pagingData)
        updateEmptyState()
    }

    private fun onLoadStateChanged(state: Resource<List<CardTransactionResponse>>?) {
        // show the loading indicator
        binding.loadingIndicator.visibility =
            if (state is Resource.Loading) View.VISIBLE else View.GONE

        // Success rechecks the empty state because the load may have finished with no rows; errors
        // go to the shared fragment error handler, and Loading or null only change the indicator
        // above.
        when (state) {
            is Resource.ResourceSuccess -> updateEmptyState()
            is Resource.ErrorState -> handleFragmentErrorState(state)
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        // init adapter and recycler view
        val currencyScale = vm.cardDetail.value?.merchant?.decimalPlaces
        // Merchant decimal places are read once from the card detail's current value, so the
        // adapter gets null if that value is not yet set.
        val adapter = TransactionHistoryAdapter(currencyScale) {
            // A missing order version counts as v1, and the comparison ignores case. For example,
            // version "V1" with transactionId "42" opens the detail by id 42, while a non-numeric
            // id makes the tap do nothing. Other versions open by order id.
            val version = it.order?.version ?: "v1"
            if (version.equals("v1", ignoreCase = true)) {
                val uuid = it.transactionId?.toLongOrNull() ?: return@TransactionHistoryAdapter
                // Only the extras of the built intent are used, as arguments for the navigation
                // action.
                val intent = TrxDetailActivity.createIntentById(requireContext(), uuid, false).extras
                navigate(R.id.action_cardTransactionFragment_to_trxDetailActivity, intent)
            } else {
                val orderId = it.order?.orderId ?: return@TransactionHistoryAdapter
                val intent = TrxDetailActivity.createIntent(requireContext(), orderId).extras
                navigate(R.id.action_cardTransactionFragment_to_trxDetailActivity, intent)
            }
        }
        recyclerView.apply {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(context)
        }

        // observe
        vm.transactions.observe(viewLifecycleOwner) {
            onTransactionsChanged(adapter, it)
        }
        vm.transactionState.observe(viewLifecycleOwner) {
            onLoadStateChanged(it)
        }
    }

    class CardTransactionViewModel : BaseCardDetailFragment.BaseViewModel() {

        /**
         * Maps each card detail to a transaction source keyed by the card id, or to null when the
         * card or its id is missing; both public streams below derive from this.
         */
        private val cardInfo = cardDetail.map { card ->
            val cardId = card?.card?.id
            cardId?.let {
                TransactionRepository.Source(cardId)
            }
        }

        val transactions: LiveData<PagedList<CardTransactionResponse>> =
            cardInfo.switchMap { cardInfo ->
                cardInfo?.let {
                    // A new paged list is built whenever the source changes: ten items per page,
                    // ten on the first load, placeholders on. A null source yields no list.
                    val config = PagedList.Config.Builder()
                        .setPageSize(10)
                        .setEnablePlaceholders(true)
                        .setInitialLoadSizeHint(10)
                        .build()
                    LivePagedListBuilder(cardInfo, config).build()
                }
            }

        /**
         * Load state follows the same source by switching to its repository LiveData and then
         * through TransactionRepository.getPagingData, so state always belongs to the current
         * card.
         */
        val transactionState: LiveData<Resource<List<CardTransactionResponse>>> =
            cardInfo.switchMap { cardInfo ->
                cardInfo?.repository?.switchMap(TransactionRepository::getPagingData)
            }

        companion object
    }
}
