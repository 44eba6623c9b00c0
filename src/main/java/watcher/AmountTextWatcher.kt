package watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormatSymbols

/**
 * Reads an amount field as a number (grouping separators left out): value is the amount typed,
 * null while the field holds none; the callback hears each change (old value, new value), the
 * amountChangeCallback and the setOnPercentChanged listener each change as (text, new value).
 */
class AmountTextWatcher(private val editText: EditText) : TextWatcher {
    var value: Double? = null
        private set
    private var callback: ((old: Double?, new: Double?) -> Unit)? = null
    var amountChangeCallback: ((text: String?, amount: Double?) -> Unit)? = null

    /** The largest amount the field is for. */
    var maxAmount: Double = Double.MAX_VALUE

    fun setMax(max: Double) {
        maxAmount = max
    }

    fun currentAmount(): Double? = value

    private var listener: ((String, Double?) -> Unit)? = null

    fun setOnPercentChanged(listener: (String, Double?) -> Unit) {
        this.listener = listener
    }

    /** The buy-back's name for [setMax]: the balance is the most the field stands for. */
    fun setBalance(balance: Double) = setMax(balance)

    fun setCallback(callback: (old: Double?, new: Double?) -> Unit) {
        this.callback = callback
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val grouping = DecimalFormatSymbols.getInstance().groupingSeparator
        val old = value
        value = s?.toString()?.filter { it != grouping }?.toDoubleOrNull()
        callback?.invoke(old, value)
        amountChangeCallback?.invoke(s?.toString(), value)
        listener?.invoke(s?.toString().orEmpty(), value)
    }
}
