package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.eldarel.suntory.R

/** The back of a card with its security code hidden ("CVV •••") or pointed out ("CVV 123"). */
class CvvIllustration(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        hideCvv()
    }

    fun showCvv() = setText(R.string.label_cvv_shown)

    fun hideCvv() = setText(R.string.label_cvv_hidden)
}
