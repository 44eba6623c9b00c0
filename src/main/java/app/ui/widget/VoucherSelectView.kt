package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.common.ui.AmountFormatter
import com.eldarel.suntory.R

/**
 * The checkout's voucher row: "Use a voucher" until one is picked, then its code and the discount
 * it gives; the order total it applies to follows as the total changes.
 */
class VoucherSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val total = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        addView(label)
        addView(total)
        clearVoucher()
    }

    fun setVoucher(code: String?, discount: Double) {
        label.text = context.getString(R.string.label_voucher_applied, code, AmountFormatter.formatAmount(discount))
    }

    fun clearVoucher() {
        label.setText(R.string.label_use_voucher)
    }

    fun setTotal(amount: Double) {
        total.text = context.getString(R.string.label_voucher_order_total, AmountFormatter.formatAmount(amount))
    }
}
