/*
 * Linear layout that inflates the buyback amount layout into itself. It offers setters for its
 * amount, fee and received-amount text views, which are looked up once at construction.
 */
package app.transaction

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.eldarel.suntory.R

/**
 * Represent amount info view in the BuyBack page
 */
class BuybackAmountView(context: Context): LinearLayout(context) {

    private var amountText: AppCompatTextView? = null
    private var feeText: AppCompatTextView? = null
    private var receivedAmountText: AppCompatTextView? = null

    init {
        initViews(context, null)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Inflating with this as root attaches the children, so the lookups below can find them.
        inflate(getContext(), R.layout.layout_buyback_amount, this)

        amountText = findViewById(R.id.tvAmount)
        feeText = findViewById(R.id.tvFee)
        receivedAmountText = findViewById(R.id.tvReceivedAmount)
    }

    fun setAmount(amount: String) {
        // The !! throws if the layout has no view with this id, because the field stays null.
        amountText!!.setText(amount)
    }

    fun setFee(amount: String) {
        feeText!!.setText(amount)
    }

    fun setReceivedAmount(amount: String) {
        receivedAmountText!!.setText(amount)
    }

}
