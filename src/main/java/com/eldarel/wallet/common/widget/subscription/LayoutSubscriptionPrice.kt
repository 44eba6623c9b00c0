/*
 * Stacks three text views vertically in a fixed order: the struck-through old price, then the
 * price, then the saving. Callers fill each view separately, and a blank value hides its view so
 * the others close up.
 */
package com.eldarel.wallet.common.widget.subscription

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.eldarel.suntory.R

/** A plan's price: the price before discount (struck through), the price, and what it saves; blank parts hide. */
class LayoutSubscriptionPrice(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val realPrice = TextView(context).apply {
        // The or keeps the paint flags the view already has and adds strike-through.
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
    }
    private val price = TextView(context).apply { setTextColor(ContextCompat.getColor(context, R.color.text_primary)) }
    private val profit = TextView(context).apply { setTextColor(ContextCompat.getColor(context, R.color.text_secondary)) }

    init {
        orientation = VERTICAL
        addView(realPrice)
        addView(price)
        addView(profit)
    }

    private fun TextView.setOrHide(value: String?) {
        text = value
        // A null, empty or whitespace-only value, e.g. " ", sets the view GONE so it takes no
        // space; the text is still set.
        isVisible = !value.isNullOrBlank()
    }

    fun setRealPrice(value: String?) = realPrice.setOrHide(value)

    fun setPrice(value: String?) = price.setOrHide(value)

    fun setProfit(value: String?) = profit.setOrHide(value)
}
