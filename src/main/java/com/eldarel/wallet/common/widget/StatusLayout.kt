/*
 * Shows a colored status banner with an indicator strip, an optional icon, a title, a description
 * and an optional sub-description. Construction reads the icon, title, description and a theme
 * number from XML attributes and applies them, with the sub-description hidden. The setters then
 * replace single parts. setTheme recolors the background, every text and the indicator together,
 * and each setSubDescription overload decides from its argument whether the sub-description is
 * shown.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.eldarel.suntory.R
import androidx.appcompat.content.res.AppCompatResources
import app.binding.StatusLayoutBinding
import app.common.ui.getColorFromResourceAlt
import app.common.ui.hide
import app.common.ui.show

class StatusLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    
    private val binding = StatusLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    
    /**
     * binding is declared above this block, so it is already inflated when this runs.
     */
    init {
        applyAttributes(context, attrs)
    }
    
    private fun applyAttributes(context: Context, attr: AttributeSet?) {
        var icon: Drawable? = null
        var description: String? = ""
        var title: String? = ""
        // With no attributes, or no theme attribute, theme stays 0 and the banner gets the danger
        // colors.
        var theme = 0
        
        attr?.let {
            context.obtainStyledAttributes(attr, R.styleable.StatusLayout).run {
                // attribute indices: 0 description, 1 icon, 2 theme, 3 title
                icon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getDrawable(1)
                } else {
                    val id = getResourceId(1, -1)
                    if (id != -1)
                        AppCompatResources.getDrawable(context, id)
                    else null
                }
                // A missing title or description attribute makes getString return null, which
                // leaves that text view empty.
                title = getString(3)
                description = getString(0)
                theme = getInt(2, 0)

                recycle()
            }
        }
    
        // The theme only changes colors, so applying it before the texts does not affect their
        // content.
        setTheme(theme)
        binding.tvStatusLayoutTitle.text = title
        binding.tvStatusLayoutDescription.text = description
        if (icon != null) {
            binding.ivStatusLayoutIcon.setImageDrawable(icon)
            binding.ivStatusLayoutIcon.show()
        } else {
            binding.ivStatusLayoutIcon.hide()
        }
        // The sub-description starts hidden until a setSubDescription call supplies non-empty
        // content.
        binding.gStatusLayoutSubDescription.hide()
    }
    
    fun setIcon(drawable: Drawable?) {
        binding.ivStatusLayoutIcon.setImageDrawable(drawable)
        // Null clears the image and hides the icon view.
        binding.ivStatusLayoutIcon.isVisible = drawable != null
    }
    
    fun setIcon(i: Int) {
        binding.ivStatusLayoutIcon.setImageResource(i)
        // Resource id 0 is treated as no icon and hides the view.
        binding.ivStatusLayoutIcon.isVisible = i != 0
    }
    
    // themes: 0 danger, 1 warning, 2 info, 3 success, anything else info
    fun setTheme(themes: Int) {
        // Every branch sets the same five views (background, title, description, indicator strip
        // and sub-description), so one call fully replaces the earlier theme.
        when (themes) {
            0 -> {
                binding.clStatusLayout.setBackgroundColor(context.getColorFromResourceAlt(R.color.background_danger))
                val textColor = context.getColorFromResourceAlt(R.color.text_color_red)
                binding.tvStatusLayoutTitle.setTextColor(textColor)
                binding.tvStatusLayoutDescription.setTextColor(textColor)
                binding.vStatusLayoutIndicator.setBackgroundColor(textColor)
                binding.tvStatusLayoutSubDescription.setTextColor(textColor)
            }
            1 -> {
                binding.clStatusLayout.setBackgroundColor(context.getColorFromResourceAlt(R.color.background_warning))
                val textColor = context.getColorFromResourceAlt(R.color.text_color_yellow)
                binding.tvStatusLayoutTitle.setTextColor(textColor)
                binding.tvStatusLayoutDescription.setTextColor(textColor)
                binding.vStatusLayoutIndicator.setBackgroundColor(textColor)
                binding.tvStatusLayoutSubDescription.setTextColor(textColor)
            }
            2 -> {
                binding.clStatusLayout.setBackgroundColor(context.getColorFromResourceAlt(R.color.background_info))
                val textColor = context.getColorFromResourceAlt(R.color.text_color_blue)
                binding.tvStatusLayoutTitle.setTextColor(textColor)
                binding.tvStatusLayoutDescription.setTextColor(textColor)
                binding.vStatusLayoutIndicator.setBackgroundColor(textColor)
                binding.tvStatusLayoutSubDescription.setTextColor(textColor)
            }
            3 -> {
                binding.clStatusLayout.setBackgroundColor(context.getColorFromResourceAlt(R.color.background_success))
                val textColor = context.getColorFromResourceAlt(R.color.text_color_green)
                binding.tvStatusLayoutTitle.setTextColor(textColor)
                binding.tvStatusLayoutDescription.setTextColor(textColor)
                binding.vStatusLayoutIndicator.setBackgroundColor(textColor)
                binding.tvStatusLayoutSubDescription.setTextColor(textColor)
            }
            else -> {
                binding.clStatusLayout.setBackgroundColor(context.getColorFromResourceAlt(R.color.background_info))
                val textColor = context.getColorFromResourceAlt(R.color.text_color_blue)
                binding.tvStatusLayoutTitle.setTextColor(textColor)
                binding.tvStatusLayoutDescription.setTextColor(textColor)
                binding.vStatusLayoutIndicator.setBackgroundColor(textColor)
                binding.tvStatusLayoutSubDescription.setTextColor(textColor)
            }
        }
    }
    
    fun setTitle(string: Int) {
        binding.tvStatusLayoutTitle.setText(string)
    }
    
    fun setDescription(string: Int) {
        binding.tvStatusLayoutDescription.setText(string)
    }
    
    fun setDescription(description: String) {
        binding.tvStatusLayoutDescription.text = description
    }
    
    /**
     * Overload resolution picks the most specific type, so a SpannedString argument reaches the
     * SpannedString overload below, while other Spanned texts come here.
     */
    fun setDescription(spanned: Spanned) {
        binding.tvStatusLayoutDescription.text = spanned
    }
    
    fun setDescription(spannedString: SpannedString) {
        binding.tvStatusLayoutDescription.text = spannedString
    }
    
    fun setTitle(title: String) {
        binding.tvStatusLayoutTitle.text = title
    }
    
    fun setSubDescription(string: Int) {
        // Resource id 0 hides the sub-description group instead of setting text.
        if (string != 0) {
            binding.tvStatusLayoutSubDescription.setText(string)
            binding.gStatusLayoutSubDescription.show()
        } else {
            binding.gStatusLayoutSubDescription.hide()
        }
    }
    
    fun setSubDescription(string: String?) {
        // Only null or empty input hides it. A whitespace-only string such as " " is still shown.
        if (string.isNullOrEmpty()) {
            binding.gStatusLayoutSubDescription.hide()
        } else {
            binding.tvStatusLayoutSubDescription.text = string
            binding.gStatusLayoutSubDescription.show()
        }
    }
    
    fun setSubDescription(spannedString: SpannedString) {
        // An empty SpannedString hides the group and leaves the previous text in place.
        if (spannedString.isNotEmpty()) {
            binding.tvStatusLayoutSubDescription.text = spannedString
            binding.gStatusLayoutSubDescription.show()
        } else {
            binding.gStatusLayoutSubDescription.hide()
        }
    }
    
    companion object
}
