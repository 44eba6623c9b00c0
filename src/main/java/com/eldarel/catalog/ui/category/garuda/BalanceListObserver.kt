/*
 * Passes each non-null balance list from the shared view model to the dialog's adapter, together
 * with the current selection.
 */
package com.eldarel.catalog.ui.category.garuda

import androidx.lifecycle.Observer
import com.eldarel.wallet.datasource.model.SimpleBalance

internal class BalanceListObserver(
    private val adapter: SelectBalanceDialog.BalanceAdapter,
    private val dialog: SelectBalanceDialog
) : Observer<List<SimpleBalance>?> {

    override fun onChanged(value: List<SimpleBalance>?) {
        value?.let { balances ->
            dialog.viewModel.selectedBalance.observe(dialog.viewLifecycleOwner) { selected ->
                selected?.let {
                    // A null selection skips the update, so rows appear only once a selection
                    // exists.
                    adapter.updateBalances(balances, it)
                }
            }
        }
    }
}
