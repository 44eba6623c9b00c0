/*
 * Renders a row of text with an optional start icon and an end icon, all read from XML attributes
 * at construction. setText later replaces only the text.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldarel.suntory.R
import app.binding.NavigationTextViewBinding
import app.common.ui.hide
import app.common.ui.show

class NavigationTextView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    
    private val binding: NavigationTextViewBinding = NavigationTextViewBinding.inflate(LayoutInflater.from(context), this, true)
    
    /**
     * This runs after the binding initializer because initializers and init blocks execute in
     * declaration order, so the views already exist here.
     */
    init {
        applyAttributes(context, attrs)
    }
    
    private fun applyAttributes(context: Context, attr: AttributeSet?) {
        var text: String? = ""
        var chevronIcon: Drawable? = null
        var separatorIcon: Drawable? = null
        
        attr?.let {
            context.obtainStyledAttributes(attr, R.styleable.NavigationTextView)
                .run {
                    // attribute indices: 0 end icon, 1 start icon, 2 text
                    separatorIcon = this.getDrawable(1)
                    chevronIcon = this.getDrawable(0)
                    // getString returns null when the text attribute is absent, which replaces the
                    // empty default.
                    text = this.getString(2)
                    this.recycle()
                }
        }
    
        binding.tvText.text = text
        // A missing end icon attribute falls back to the right-chevron drawable, whereas a missing
        // start icon hides its view.
        if (chevronIcon != null) {
            binding.ivIconEnd.setImageDrawable(chevronIcon)
        } else {
            binding.ivIconEnd.setImageResource(R.drawable.ic_24_chevron_right_primary)
        }
        if (separatorIcon != null) {
            binding.ivIconStart.show()
            binding.ivIconStart.setImageDrawable(separatorIcon)
        } else {
            binding.ivIconStart.hide()
        }
    }
    
    fun setText(text: String) {
        binding.tvText.text = text
    }
}
