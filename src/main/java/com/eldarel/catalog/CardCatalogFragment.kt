/*
 * Shows reward items for the current card, switching between a single-item layout and a horizontal
 * list depending on how many items the view model's catalogItems pair holds. Every tap goes
 * through gotoCatalog, which starts CatalogActivity for a result and passes the card id plus the
 * tapped item when there is one. onActivityResult then handles an OK result by either navigating
 * to the graph's start destination or asking the view model to refresh, which sends new data back
 * to the observer.
 */
package com.eldarel.catalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LayoutRedeemBinding
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.base.navigateIfNotCurrent
import com.eldarel.wallet.datasource.db.cache.entity.Item
import dr.AmountFormatter
import reward.RewardAdapter
import app.common.ui.dpToPx
import app.common.ui.hide
import app.common.ui.loadUrlTransformed
import app.common.ui.provideViewModel
import app.common.ui.show
import viewbinding.viewBinding

@Keep
class CardCatalogFragment :
    BaseCardDetailFragment<CardCatalogViewModel>(com.eldarel.suntory.catalog.R.layout.layout_redeem) {

    /**
     * Built lazily through provideViewModel on first access rather than at construction.
     */
    override val vm: CardCatalogViewModel by lazy {
        provideViewModel(CardCatalogViewModel())
    }

    private val binding by viewBinding(LayoutRedeemBinding::bind)

    /**
     * With a null item the catalog opens without the arg_item extra, which is how the See all
     * button uses it.
     */
    private fun gotoCatalog(item: Item? = null) {
        val card = vm.cardId()
        startActivityForResult(
            Intent(requireContext(), CatalogActivity::class.java).apply {
                putExtra("arg_card", card)
                item?.let { putExtra("arg_item", item) }
            },
            // request code of the catalog screen
            60001
        )
    }

    /**
     * Cancelled results are ignored. An OK result with null data or without the redirect flag
     * falls through to refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            60001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data?.getBooleanExtra("result_redirect_wallet", false) == true) {
                        findNavController().navigateIfNotCurrent(
                            findNavController().graph.startDestination
                        )
                    } else {
                        vm.refresh()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Using with(binding) lets the view ids be referenced directly. The layout manager, decoration
     * and adapter are attached once each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        rvRedeem.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvRedeem.addItemDecoration(AmountFormatter(true, 8.dpToPx()))

        bSeeAll.setOnClickListener { gotoCatalog() }

        val adapter = RewardAdapter { item -> gotoCatalog(item) }
        rvRedeem.adapter = adapter

        vm.catalogItems().observe(viewLifecycleOwner) {
            // A null pair is skipped and the previous state stays on screen.
            it ?: return@observe
            val items = it.first
            val member = it.second
            // Exactly one item selects the single layout. Zero items take the list branch, so the
            // adapter receives an empty list and See all stays visible.
            if (items.size == 1) {
                tvSectionTitle.setText(com.eldarel.suntory.R.string.label_recommended_items)
                tvSectionSubtitle.setText(com.eldarel.suntory.R.string.sublabel_redeemreward_section_single_item)
                rvRedeem.hide()
                groupSingle.show()
                bSeeAll.hide()
                tvPrice.show()
                tvItemName.show()

                val item = items.first()
                ivItem.loadUrlTransformed(item.imageUrls.firstOrNull(), 6.dpToPx())
                tvItemName.text = item.title
                tvPrice.text = RewardAdapter.formatLabel(
                    requireContext(),
                    item,
                    member
                )

                // The whole fragment view becomes a shortcut to this item. The list branch clears
                // this listener so list mode does not keep it.
                view.setOnClickListener { gotoCatalog(item) }
            } else {
                tvSectionTitle.setText(com.eldarel.suntory.R.string.label_redeem_your_reward)
                tvSectionSubtitle.setText(com.eldarel.suntory.R.string.label_redeem_reward_section_subtitle)
                rvRedeem.show()
                groupSingle.hide()
                bSeeAll.show()
                tvPrice.hide()
                tvItemName.hide()

                adapter.setItems(items, member)
                view.setOnClickListener(null)
            }
        }
    }
}
