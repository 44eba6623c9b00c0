package catalogui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.common.ui.showFragmentToastRes
import com.eldarel.catalog.CatalogViewModel
import com.eldarel.catalog.ui.item.ItemViewModel
import com.eldarel.suntory.R

/**
 * Puts the chosen variant of a detail screen's item into the catalog's cart, within its buy limit,
 * and shows the cart's new count on that screen.
 */
interface CartActions {
    val fragmentRef: Fragment
    val viewModel: ItemViewModel

    fun addToCart(quantity: Int, callback: (Boolean) -> Unit) {
        // No more than the buy limit leaves beside what the cart holds.
        if (viewModel.limitState.value?.let { quantity > it } == true) {
            fragmentRef.showFragmentToastRes(R.string.button_reach_purchase_limit)
            return callback(false)
        }
        val cartItem = viewModel.cartItem(quantity) ?: return callback(false)
        val catalog = ViewModelProvider(fragmentRef.requireActivity())[CatalogViewModel::class.java]
        catalog.addToCart(cartItem)
        viewModel.countState.value = catalog.cartItems().value?.sumOf { it.quantity() }
        fragmentRef.showFragmentToastRes(R.string.label_added_to_cart)
        callback(true)
    }
}
