/*
 * Shows the stores from vm.shopList that filterCompleteStores keeps, and turns a tap into a BUY
 * catalog navigation for that store. Each successful emission builds a new ShopAdapter, while
 * loading and error emissions leave the current list as it is.
 */
package com.eldarel.wallet.ui.common.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityStoreListBinding
import app.binding.RowItemStoreBinding
import app.common.ui.provideViewModel
import app.model.CatalogType
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.StoreByShopResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import store.util.filterCompleteStores
import viewbinding.viewBinding

/**
 * The shop list that the card's Shop opens when several stores sell its catalog: a tap opens the
 * catalog of that store, for the voucher the shop was opened with ("voucher_number"), if any.
 */
class ShopListFragment : BaseCardDetailFragment<ShopListFragment.ShopListViewModel>(R.layout.activity_store_list) {

    /**
     * It has no members of its own, so shopList and the rest of what this screen uses come from
     * BaseViewModel.
     */
    class ShopListViewModel : BaseCardDetailFragment.BaseViewModel()

    override val vm: ShopListViewModel by lazy { provideViewModel(ShopListViewModel()) }
    private val binding by viewBinding(ActivityStoreListBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvStoreList.layoutManager = LinearLayoutManager(view.context)
        vm.shopList.observe(viewLifecycleOwner) { resource ->
            val stores = (resource as? Resource.ResourceSuccess)?.data?.filterCompleteStores() ?: return@observe
            // The voucher number is read when a store is tapped, and it is null when the shop was
            // opened without one.
            binding.rvStoreList.adapter = ShopAdapter(stores) { store ->
                navigateCatalog(CatalogType.BUY, store, arguments?.getString("voucher_number"))
            }
        }
    }

    /**
     * Keeps the list it is given; a newer list replaces the whole adapter instead of changing this
     * one.
     */
    private class ShopAdapter(val stores: List<StoreByShopResponse>, val onClick: (StoreByShopResponse) -> Unit) :
        RecyclerView.Adapter<ShopAdapter.Holder>() {
        class Holder(val binding: RowItemStoreBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(RowItemStoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = stores.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val store = stores[position]
            holder.binding.tvStoreName.text = store.name
            holder.binding.tvAddress.text = store.address
            // The listener is set on every bind, so a recycled row opens the store now bound to
            // it.
            holder.binding.root.setOnClickListener { onClick(store) }
        }
    }
}
