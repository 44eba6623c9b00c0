/*
 * Finds the balance row under a touch point and returns that row's details, so the selection
 * tracker knows which item was touched.
 */
package redeem

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.wallet.datasource.model.BalanceModel

class PaymentMethodItemLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<BalanceModel>() {
    override fun getItemDetails(event: MotionEvent): ItemDetails<BalanceModel>? {
        // A touch over empty space returns null here, and so does a row whose position is pending,
        // which the library treats as no item.
        recyclerView.findChildViewUnder(event.x, event.y)?.let {
            val viewHolder = recyclerView.getChildViewHolder(it)
            // The cast requires every child of this RecyclerView to be a
            // PaymentMethodCashierViewHolder; any other holder type throws ClassCastException.
            return (viewHolder as PaymentMethodCashierAdapter.PaymentMethodCashierViewHolder).getItemDetails()
        }
        return null
    }
}
