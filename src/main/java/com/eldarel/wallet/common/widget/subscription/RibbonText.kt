package com.eldarel.wallet.common.widget.subscription

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label on a ribbon whose colour runs from startColor on the left to endColor on the right.
 */
class RibbonText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var startColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(value, endColor))
        }

    var endColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, value))
        }
}
