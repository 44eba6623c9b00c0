package com.eldarel.wallet.common.widget.subscription

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text on a ribbon that runs from its start colour to its end colour.
 */
class RibbonText(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var startColor = Color.GRAY
    private var endColor = Color.GRAY

    fun setStartColor(color: Int) {
        startColor = color
        updateBackground()
    }

    fun setEndColor(color: Int) {
        endColor = color
        updateBackground()
    }

    private fun updateBackground() {
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor))
    }
}
