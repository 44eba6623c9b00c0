/*
 * Mirrors the phone-number screen's grid selection into its view model. On each selection change
 * it takes the first selected key, finds the item variant with that id, hides the keyboard, and
 * stores the match as the selected variant LiveData value.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.selection.SelectionTracker
import com.eldarel.wallet.datasource.db.cache.entity.Item
import app.common.ui.KeyboardUtils

class PulsaVariantObserver(
    private val tracker: SelectionTracker<Long>,
    private val fragment: PulsaRedemptionFragment,
) : SelectionTracker.SelectionObserver<Long>() {
    override fun onSelectionChanged() {
        super.onSelectionChanged()
        val selection = tracker.selection.firstOrNull()
        // With no selection, no variants, or no matching id, this is null, and storing it clears
        // the selected variant.
        val vendorId = fragment.redemptionViewModel().item().variants()?.firstOrNull { it.id() == selection }
        KeyboardUtils.hideKeyboard(fragment.inputView())
        (fragment.redemptionViewModel().selectedVariant() as MutableLiveData<Item.Variant?>).value = vendorId
    }
}
