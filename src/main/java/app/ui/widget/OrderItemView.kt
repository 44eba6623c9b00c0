package app.ui.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/** An ordered item in a receipt: its name and a line about it. */
class OrderItemView(context: Context?) : LinearLayout(context) {
    private val name = TextView(context)
    private val info = TextView(context)

    init {
        orientation = VERTICAL
        addView(name)
        addView(info)
    }

    fun setName(text: String?) { name.text = text }
    fun setInfo(text: String?) { info.text = text }
}
