/*
 * Stacks two centred, full-width text lines vertically: a large bold amount whose text and colour
 * are always set together by one call, and a plain line beneath it for a converted amount.
 */
package views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A transaction's amount in its colour, with an optional converted amount under it. */
class TransactionDetailRowView(context: Context) : LinearLayout(context) {

    private val amount = TextView(context).apply {
        textSize = 24f
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
    }
    private val subAmount = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        addView(amount, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subAmount, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAmount(text: String, color: Int) {
        amount.text = text
        amount.setTextColor(color)
    }

    /** Null or blank hides the line. */
    fun setSubAmount(text: String?) {
        subAmount.text = text
        // GONE rather than INVISIBLE, so a row with no converted amount, such as one given null or
        // "  ", takes only the height of the amount line.
        subAmount.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
    }
}
