/*
 * Shows a coloured status header with a title, a subtitle and a location line, inflated through
 * view binding. Layout attributes set the initial texts and one of three themes. After that, the
 * setters replace texts and hide each line when it is empty. The location line starts hidden until
 * setLocation gets a non-blank value.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.ViewEVoucherStatusBinding
import app.common.ui.getColorFromResource
import app.common.ui.hide
import com.eldarel.suntory.R

class EVoucherStatusView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    companion object {
        /**
         * Theme numbers read from the layout attribute and accepted by setTheme. Any number other
         * than YELLOW or GREEN gets the same colour as DEFAULT.
         */
        const val DEFAULT = 0
        const val YELLOW = 1
        const val GREEN = 2
    }

    private val binding = ViewEVoucherStatusBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // These defaults stay in place when no attributes are passed.
        var title: String? = ""
        var subtitle: String? = ""
        var theme = DEFAULT

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.EVoucherStatusView)
            title = typedArray.getString(2)
            subtitle = typedArray.getString(0)
            theme = typedArray.getInt(1, DEFAULT)
            typedArray.recycle()
        }

        setTheme(theme)

        // The attribute texts skip the visibility rules of setTitle and setSubtitle, so a missing
        // attribute leaves an empty line that is still visible.
        binding.tvSubTitle.text = title
        binding.tvSubSubTitle.text = subtitle
        binding.tvLocation.hide()
    }

    fun setTheme(theme: Int) {
        // Only the header background varies by theme; all three text lines are set to white in
        // every case.
        val backgroundRes = when (theme) {
            YELLOW -> R.color.text_color_yellow
            GREEN -> R.color.text_color_green
            else -> R.color.redDotAppColor
        }
        binding.headerBackground.setBackgroundColor(context.getColorFromResource(backgroundRes))
        binding.tvSubTitle.setTextColor(context.getColorFromResource(R.color.white))
        binding.tvSubSubTitle.setTextColor(context.getColorFromResource(R.color.white))
        binding.tvLocation.setTextColor(context.getColorFromResource(R.color.white))
    }

    fun setSubtitle(subtitle: String?) {
        binding.tvSubSubTitle.text = subtitle
        binding.tvSubSubTitle.visibility = if (subtitle.isNullOrBlank()) GONE else VISIBLE
    }

    fun setLocation(location: String?) {
        binding.tvLocation.text = location
        binding.tvLocation.visibility = if (location.isNullOrBlank()) GONE else VISIBLE
    }

    fun setTitle(title: Int) {
        // Resource id 0 clears and hides the title instead of being looked up.
        binding.tvSubTitle.text = if (title == 0) null else context.getText(title)
        binding.tvSubTitle.visibility = if (title == 0) GONE else VISIBLE
    }

    fun setTitle(title: String?) {
        binding.tvSubTitle.text = title
        binding.tvSubTitle.visibility = if (title.isNullOrBlank()) GONE else VISIBLE
    }
}
