/*
 * Shows one stamp balance and passes its taps on. The three click listeners set in init read the
 * callback field only when tapped, so setOnAction can be called before or after the setters, and
 * taps made before it is called are dropped. setExpiry also stores the balance that a row tap
 * hands to onBalanceClick; until it runs, that tap passes null.
 */
package app.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ViewBalanceStampsBinding
import app.common.ui.DateUtils
import app.common.ui.NumberFormatter
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.BalanceModel

/**
 * A stamp card's balance: its name, stamps collected, the next expiry and a redeem button. A tap
 * on the stamps or the row goes to the callback.
 */
class BalanceListener(context: Context) : LinearLayout(context) {

    interface Callback {
        fun onRedeemClick()
        fun onStampClick()
        fun onBalanceClick(balance: BalanceModel?)
    }

    /**
     * Passing this as the parent adds the inflated views straight into this LinearLayout.
     */
    private val binding = ViewBalanceStampsBinding.inflate(LayoutInflater.from(context), this)
    private var balance: BalanceModel? = null
    private var callback: Callback? = null

    init {
        orientation = VERTICAL
        binding.bRedeem.setOnClickListener { callback?.onRedeemClick() }
        binding.tvStamps.setOnClickListener { callback?.onStampClick() }
        setOnClickListener { callback?.onBalanceClick(balance) }
    }

    fun setStamps(amount: Double) {
        // toLong drops the fraction, so 12.9 stamps shows as 12.
        binding.tvStamps.text = context.getString(R.string.label_stamps, NumberFormatter.formatWholeNumber(amount.toLong()))
    }

    fun setExpiry(balance: BalanceModel) {
        this.balance = balance
        val expiring = balance.nextExpiring
        // With no next expiry the text is cleared, so an earlier balance's expiry line does not
        // stay on screen.
        binding.tvExpiry.text = expiring?.let {
            context.getString(
                R.string.label_balance_expiry,
                NumberFormatter.formatAmount(it.amount),
                DateUtils.formatDate(it.expiredAt)
            )
        } ?: ""
    }

    fun setTextName(name: String?) {
        binding.tvName.text = name
    }

    fun setOnAction(callback: Callback) {
        this.callback = callback
    }

    /**
     * A disabled button gets no clicks, so onRedeemClick is not called while redeemable is false.
     */
    fun setRedeemAble(redeemable: Boolean) {
        binding.bRedeem.isEnabled = redeemable
    }
}
