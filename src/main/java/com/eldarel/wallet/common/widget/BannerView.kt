/*
 * A colored notice bar with a title, an optional icon and an action button, set up from XML
 * attributes at construction and later through update or the single setters. setTitle is the hub:
 * it stores the title and checks whether the title's last rendered line is ellipsized. If it is,
 * it swaps the action label for a "see details" label and shows the second button; if not, it
 * restores the text kept in actionText. Clicks are forwarded to OnActionListener and are dropped
 * while it is null, and setTheme maps an integer to one of three color sets.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.BannerBinding
import com.eldarel.suntory.R
import app.common.ui.loadUrlInto

class BannerView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val binding: BannerBinding =
        BannerBinding.inflate(LayoutInflater.from(context), this, true)

    var titleText: String? = null
    /**
     * Label that setTitle restores whenever the title fits; only setTextAction(String) writes it,
     * so labels set from XML or by resource id are not kept here.
     */
    var actionText: String? = null

    var onActionListener: OnActionListener? = null

    init {
        applyAttributes(context, attrs)
    }

    /**
     * Reads the BannerView styleable by index: 0 theme (default 2, the info colors), 1 icon, 2
     * action label, 3 title; before Lollipop the icon goes through its resource id, with -1
     * meaning absent.
     */
    @Suppress("DEPRECATION")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        var icon: Drawable? = null
        var action: String? = null
        var title: String? = ""
        var theme = 0

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BannerView)
            icon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                a.getDrawable(1)
            } else {
                val iconRes = a.getResourceId(1, -1)
                if (iconRes != -1) {
                    AppCompatResources.getDrawable(context, iconRes)
                } else null
            }
            title = a.getString(3)
            action = a.getString(2)
            theme = a.getResourceId(0, 2)
            a.recycle()
        }

        setTheme(theme)

        // Runs before the action label below is set, so the label setTitle writes from actionText
        // (still null here) is overwritten right after.
        setTitle(title)
        if (icon != null) {
            binding.ivIcon.setImageDrawable(icon)
        } else {
            setImage(null)
        }
        if (action.isNullOrBlank()) {
            binding.textAction.setText(R.string.button_ok)
        } else {
            binding.textAction.text = action
        }
        binding.ivIcon.visibility = if (icon == null) View.GONE else View.VISIBLE

        // Replaces the click handler setTitle just installed, so after construction the action
        // button reports a primary action until setTitle runs again.
        binding.textAction.setOnClickListener { onPrimaryAction() }
        binding.secondButton.setOnClickListener { onSecondaryAction() }
    }

    /**
     * The action is applied first because setTitle, run next, decides whether that label stays or
     * becomes see details; a null or empty action keeps the stored actionText, and a blank
     * imageUrl hides the icon.
     */
    fun update(title: String, action: String? = null, imageUrl: String? = null, theme: Int = 2) {
        if (!action.isNullOrEmpty()) setTextAction(action)
        setTitle(title)
        setImage(imageUrl)
        setTheme(theme)
    }

    fun setImage(url: String?) {
        if (url.isNullOrBlank()) {
            binding.ivIcon.visibility = View.GONE
        } else {
            binding.ivIcon.visibility = View.VISIBLE
            binding.ivIcon.loadUrlInto(url)
        }
    }

    fun setTextAction(action: String?) {
        actionText = action
        binding.textAction.text = action
    }

    /**
     * Writes a resource label without touching actionText, so the see-details label is never
     * remembered as the real action.
     */
    fun setTextAction(textRes: Int) {
        binding.textAction.setText(textRes)
    }

    /**
     * 0 selects danger colors, 1 warning colors, and 2 or any other value the info colors; each
     * branch sets background, title color and action color together.
     */
    fun setTheme(type: Int) {
        when (type) {
            0 -> {
                binding.container.setBackgroundColor(ContextCompat.getColor(context, R.color.background_danger))
                binding.textTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color_red))
                binding.textAction.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            1 -> {
                binding.container.setBackgroundColor(ContextCompat.getColor(context, R.color.background_warning))
                binding.textTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color_yellow))
                binding.textAction.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            }
            2 -> {
                binding.container.setBackgroundColor(ContextCompat.getColor(context, R.color.background_info))
                binding.textTitle.setTextColor(ContextCompat.getColor(context, R.color.dark))
                binding.textAction.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
            }
            else -> {
                binding.container.setBackgroundColor(ContextCompat.getColor(context, R.color.background_info))
                binding.textTitle.setTextColor(ContextCompat.getColor(context, R.color.dark))
                binding.textAction.setTextColor(ContextCompat.getColor(context, R.color.button_blue))
            }
        }
    }

    fun setTitle(title: String?) {
        titleText = title
        binding.textTitle.text = title

        // A truncated title turns the action button into a "see details" button
        var showSeeDetails = false
        // A null layout (text not laid out yet) counts as fitting; a positive ellipsis count on
        // the last line, as with a long title cut at its line limit, switches to see details.
        val layout = binding.textTitle.layout
        val showEllipses = layout != null &&
            layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
        if (showEllipses) {
            setTextAction(R.string.btn_see_details)
            showSeeDetails = true
        } else {
            setTextAction(actionText)
            showSeeDetails = false
        }
        binding.secondButton.visibility = if (showSeeDetails) View.VISIBLE else View.GONE
        // The lambda captures this call's showSeeDetails, so the choice holds until the next
        // setTitle.
        binding.textAction.setOnClickListener {
            if (showSeeDetails) onDetailsRequested() else onPrimaryAction()
        }
    }

    private fun onSecondaryAction() {
        onActionListener?.onSecondaryAction()
    }

    private fun onDetailsRequested() {
        onActionListener?.onDetailsRequested()
    }

    private fun onPrimaryAction() {
        onActionListener?.onPrimaryAction()
    }

    interface OnActionListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
        fun onDetailsRequested()
    }

    companion object
}
