/*
 * Lays out two buttons in a horizontal row and lets the owner attach a separate click listener to
 * each.
 */
package com.eldarel.wallet.ui.home.detail.garmeVio.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.eldarel.suntory.R

/**
 * The two actions of a reward on hold: cancel the hold, or continue the claim.
 */
class OnHoldButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val cancelButton = Button(context).apply { setText(R.string.button_cancel) }
    private val continueButton = Button(context).apply { setText(R.string.button_continue_claim) }

    init {
        orientation = HORIZONTAL
        // Zero width with weight 1 on both buttons splits the row's width evenly between them,
        // whatever the length of each label.
        addView(cancelButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(continueButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setCancelClickListener(listener: OnClickListener) = cancelButton.setOnClickListener(listener)

    fun setContinueClickListener(listener: OnClickListener) = continueButton.setOnClickListener(listener)
}
