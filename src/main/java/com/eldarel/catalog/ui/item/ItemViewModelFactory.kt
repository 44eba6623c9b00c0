/*
 * Builds the fragment-scoped ItemViewModel from the item argument, the shared catalog view model's
 * cart items and the selected store id as a string, or the literal "null" when no store is
 * selected.
 */
package com.eldarel.catalog.ui.item

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.eldarel.wallet.datasource.db.cache.entity.Item

class ItemViewModelFactory(
    private val item: Item,
    private val fragment: ItemRedeemDetailFragment
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val storeId = fragment.catalogViewModel.selectedStore?.id?.toString() ?: "null"
        return ItemViewModel(
            item,
            fragment.catalogViewModel.cartItems(),
            storeId
        ) as T
    }
}
