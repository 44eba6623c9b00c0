/*
 * Shows whether a subscription is active as a label whose text and background match.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.eldarel.suntory.R

/**
 * A subscription's status label: "Active" on green, or "Inactive" on black.
 */
class SubscriptionStatusLayout(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setActive(active: Boolean) {
        // Text and background are chosen by the same flag, so the colour never disagrees with the
        // label.
        setText(if (active) R.string.label_subscription_active else R.string.label_subscription_inactive)
        setBackgroundResource(if (active) R.drawable.label_status_green else R.drawable.label_status_black)
    }
}
