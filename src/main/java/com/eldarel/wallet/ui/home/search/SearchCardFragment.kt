/*
 * Pressing the keyboard's search action trims the text and runs one backend search in the
 * fragment's lifecycle scope. The results replace the rows of a small ListAdapter of cards, and an
 * empty result shows the empty label. An error goes to the shared handler with a retry that
 * repeats the same term. Opening a row navigates to card detail with that item's card and wallet
 * id.
 */
package com.eldarel.wallet.ui.home.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import app.binding.FragmentSearchCardBinding
import app.common.recycler.ItemViewHolder
import app.common.ui.handleFragmentErrorState
import app.location.ListItem
import app.wallet.api.Resource
import app.wallet.cards.CardViewHolder
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import repository.WalletRepository
import viewbinding.viewBinding
import walletlist.WalletItemAdapter

/**
 * Home's card search: the term typed is searched on the backend when the keyboard's search key is
 * pressed; a found card opens its detail.
 */
class SearchCardFragment : BaseFragment(R.layout.fragment_search_card) {

    /**
     * Injected with the fragment's lifecycle scope and false as its parameters.
     */
    private val repository: WalletRepository by inject { parametersOf(lifecycleScope, false) }
    private val binding by viewBinding(FragmentSearchCardBinding::bind)
    private val adapter = ResultAdapter { item ->
        navigate(
            R.id.action_global_navigation_card_detail,
            bundleOf("card_detail" to item.cardDetail(), "wallet_id" to item.walletId())
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvItems.adapter = adapter
        // The listener consumes only the search action. For any other action it returns false, so
        // the field keeps its default handling.
        binding.etSearch.setOnEditorActionListener { field, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search(field.text.toString().trim()) }
        }
    }

    private fun search(term: String) {
        // Input that is blank after trimming starts no request.
        if (term.isEmpty()) return
        lifecycleScope.launch {
            when (val result = repository.search(term)) {
                is Resource.ResourceSuccess -> {
                    adapter.submitList(result.data)
                    binding.tvEmpty.visibility = if (result.data.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.ErrorState -> handleFragmentErrorState(result) { search(term) }
                else -> Unit
            }
        }
    }

    private class ResultAdapter(
        private val onClick: (ListItem.CardListItem) -> Unit
    ) : ListAdapter<ListItem, ItemViewHolder>(WalletItemAdapter.DIFF) {
        /**
         * Only a row's OPEN action reaches onClick; every other action is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            CardViewHolder(parent, false) { _, item, action -> if (action == ItemViewHolder.ItemAction.OPEN) onClick(item) }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bindItem(getItem(position), false)
    }
}
