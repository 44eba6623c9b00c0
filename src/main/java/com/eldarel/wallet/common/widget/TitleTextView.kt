package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eldarel.suntory.R

/** A row of a small title over its content, e.g. "Next billing date" over the date. */
class TitleTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context).apply { setTextColor(ContextCompat.getColor(context, R.color.text_secondary)) }
    private val content = TextView(context).apply { setTextColor(ContextCompat.getColor(context, R.color.text_primary)) }

    init {
        orientation = VERTICAL
        addView(title)
        addView(content)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun setContent(text: String?) {
        content.text = text
    }
}
