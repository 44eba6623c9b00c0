package watcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Reads the amount typed in the field (grouping commas allowed) and hands it on; the balance is
 * the most the field stands for.
 */
class AmountTextWatcher(private val field: EditText) : TextWatcher {
    private var listener: ((String, Double?) -> Unit)? = null
    private var balance = 0.0

    /** Called with the text and its amount (null while blank or not a number) on each change. */
    fun setOnPercentChanged(listener: (String, Double?) -> Unit) {
        this.listener = listener
    }

    fun setBalance(balance: Double) {
        this.balance = balance
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString().orEmpty()
        listener?.invoke(text, text.replace(",", "").trim().toDoubleOrNull())
    }
}
