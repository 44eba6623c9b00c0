package order.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.eldarel.suntory.R

/**
 * Plain rows built in code for screens that list label/value pairs: a divider, a text, a
 * label/value row and a row of two views.
 */
interface BaseViewFactory {

    fun createDivider(context: Context, margin: Int): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1).apply {
            setMargins(margin, margin, margin, margin)
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.gray_dash))
    }

    fun createSpacer(context: Context, topPadding: Int): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topPadding)
    }

    fun Context.makeTextView(
        text: String?,
        fontSize: Float,
        fontStyle: Int = Typeface.NORMAL,
        @ColorRes color: Int = R.color.text_primary,
        gravity: Int = Gravity.START
    ): TextView = createTextView(this, text, fontSize, fontStyle, color, gravity)

    fun createDateRow(context: Context, date: String?): View = createRow(context, null, date, Rect(32, 16, 32, 16))

    fun Context.createLabelValueRow(label: String?, value: String?): View = createRow(this, label, value, Rect(32, 16, 32, 16))

    fun createTextView(
        context: Context,
        text: String?,
        size: Float,
        style: Int = Typeface.NORMAL,
        @ColorRes colorRes: Int = R.color.text_primary,
        gravity: Int = Gravity.START
    ): TextView = TextView(context).apply {
        this.text = text
        textSize = size
        setTypeface(typeface, style)
        setTextColor(ContextCompat.getColor(context, colorRes))
        this.gravity = gravity
    }

    fun createRow(context: Context, label: String?, value: String?, padding: Rect): View =
        createTwoColumnRow(
            context,
            createTextView(context, label, 14f, colorRes = R.color.text_secondary),
            createTextView(context, value, 14f, gravity = Gravity.END),
            padding
        )

    fun createTwoColumnRow(context: Context, left: View, right: View, padding: Rect): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding.left, padding.top, padding.right, padding.bottom)
            addView(left, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(right, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
}
