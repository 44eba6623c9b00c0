package app.ui.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/** A receipt's amount row: its label, the name it is for, an extra line and the amount. */
class AmountRowView(context: Context?) : LinearLayout(context) {
    private val label = TextView(context)
    private val name = TextView(context)
    private val info = TextView(context)
    private val amount = TextView(context)

    init {
        orientation = VERTICAL
        listOf(label, name, info, amount).forEach(::addView)
    }

    fun setLabel(text: String?) { label.text = text }
    fun setName(text: String?) { name.text = text }
    fun setInfo(text: String?) { info.text = text }
    fun setAmount(text: String?) { amount.text = text }
}
