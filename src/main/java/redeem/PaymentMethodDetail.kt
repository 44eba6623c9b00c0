/*
 * Describes one touched balance row to the selection library by its adapter position and its
 * BalanceModel key.
 */
package redeem

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import com.eldarel.wallet.datasource.model.BalanceModel

data class PaymentMethodDetail(
    private val position: Int,
    private val balanceModel: BalanceModel
) : ItemDetailsLookup.ItemDetails<BalanceModel>() {
    override fun getPosition(): Int = position

    override fun getSelectionKey(): BalanceModel = balanceModel

    /**
     * Returning true only for ACTION_UP lets a plain tap, not just a long press, select the row
     * once the finger lifts.
     */
    override fun inSelectionHotspot(e: MotionEvent): Boolean = e.action == MotionEvent.ACTION_UP
}
