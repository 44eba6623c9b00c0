/*
 * Builds its two text views in code and reads the label once, from the android:text attribute on
 * the XML tag. After that only the number changes, through setNumber or the public tvNumber.
 */
package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A count (tvNumber) over its label (the view's android:text). */
class NumberTextView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val tvNumber = TextView(context).apply { textSize = 20f }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val label = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run {
            // Index 0 is the single attribute asked for; without android:text this is null and the
            // label stays empty. The array is recycled after reading.
            getText(0).also { recycle() }
        }
        addView(tvNumber)
        addView(TextView(context).apply { text = label })
    }

    fun setNumber(number: String) {
        tvNumber.text = number
    }
}
