/*
 * Lists a program's distributors, with nothing to act on. createArgs copies the distributors into
 * an ArrayList under ARG_DISTRIBUTORS, and onViewCreated reads that list back, sets the toolbar
 * title and hands the list to a DistributorAdapter.
 */
package com.eldarel.wallet.ui.common.distributor

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentDistributionChannelBinding
import app.common.ui.ListDividerDecoration
import app.distribution.DistributorAdapter
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import viewbinding.viewBinding

/** Every distribution channel of a card's program, by name. */
class DistributionChannelFragment : BaseFragment(R.layout.fragment_distribution_channel) {

    private val binding by viewBinding(FragmentDistributionChannelBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view, getString(R.string.page_title_distribution_channel))
        // A bundle without the key gives an empty list. A fragment with no arguments at all still
        // throws in requireArguments.
        val distributors = requireArguments().getParcelableArrayList<CardDetail.Program.Distributor>(ARG_DISTRIBUTORS).orEmpty()
        binding.rvDistributor.layoutManager = LinearLayoutManager(context)
        binding.rvDistributor.addItemDecoration(ListDividerDecoration(requireContext(), DividerItemDecoration.VERTICAL, false))
        // The empty click handler leaves the rows without a tap action.
        binding.rvDistributor.adapter = DistributorAdapter {}.apply { setItems(distributors) }
    }

    companion object {
        private const val ARG_DISTRIBUTORS = "distributors"

        fun createArgs(distributors: List<CardDetail.Program.Distributor>) =
            bundleOf(ARG_DISTRIBUTORS to ArrayList(distributors))
    }
}
