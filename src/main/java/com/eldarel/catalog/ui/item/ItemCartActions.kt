/*
 * Adapts the item detail fragment to CartActions by exposing the fragment and its ItemViewModel to
 * shared cart code.
 */
package com.eldarel.catalog.ui.item

import androidx.fragment.app.Fragment
import catalogui.CartActions

internal class ItemCartActions(private val fragment: ItemRedeemDetailFragment) : CartActions {
    override val fragmentRef: Fragment = fragment
    override val viewModel: ItemViewModel = fragment.itemViewModel
}
