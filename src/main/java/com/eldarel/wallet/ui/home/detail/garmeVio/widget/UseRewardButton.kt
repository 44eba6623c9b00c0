package com.eldarel.wallet.ui.home.detail.garmeVio.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.eldarel.suntory.R

/**
 * The "use reward" button of a dynamic reward; a label, when set, takes the place of its own text
 * (for example why the reward can't be used now).
 */
class UseRewardButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    init {
        setLabel(null)
    }

    fun setLabel(label: String?) {
        text = label ?: context.getString(R.string.button_use_reward)
    }
}
