/*
 * Maps between adapter positions and BalanceModel selection keys for the selection library,
 * reading both directions from the adapter's current list.
 */
package redeem

import androidx.recyclerview.selection.ItemKeyProvider
import com.eldarel.wallet.datasource.model.BalanceModel

class PaymentMethodKeyProvider(private val adapter: PaymentMethodCashierAdapter) :
    ItemKeyProvider<BalanceModel>(ItemKeyProvider.SCOPE_CACHED) {
    override fun getKey(position: Int): BalanceModel {
        return adapter.getBalance(position)
    }

    override fun getPosition(key: BalanceModel): Int {
        return adapter.indexOfBalance(key)
    }
}
