/*
 * Presents a tappable card that acts as a form selector, with an optional icon, a title, content
 * or hint text and an info line below. The icon and title come from layout attributes. Taps on the
 * card reach the onClick callback only while the view is enabled. The card outline follows the
 * enabled state and is set in setEnabled and again whenever setContent runs.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.ViewFormSelectBinding
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.suntory.R

class FormSelectView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    private val binding = ViewFormSelectBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Invoked with no arguments when the card is tapped; while it is null, taps do nothing.
     */
    var onClick: OnClickListener? = null

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        var iconDrawable: Drawable? = null
        var title: String? = ""

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.FormSelectView)
            // Without attributes or a drawable the icon is hidden, and the info line always starts
            // hidden.
            iconDrawable = typedArray.getDrawable(0)
            title = typedArray.getString(1)
            typedArray.recycle()
        }

        binding.tvTitle.text = title

        if (iconDrawable != null) {
            binding.ivIcon.show()
            binding.ivIcon.setImageDrawable(iconDrawable)
        } else {
            binding.ivIcon.hide()
        }

        binding.lbInfo.hide()

        binding.cardButton.setOnClickListener(this::onContainerClick)
    }

    private fun onContainerClick(view: View) {
        // The card's own listener stays attached when the view is disabled, so this check is what
        // blocks the callback.
        if (isEnabled) {
            onClick?.onClick()
        }
    }

    /**
     * textColor is a colour resource id, resolved through the info line's context. Blank text
     * hides the line without clearing its old text.
     */
    fun setInfoText(infoText: String?, textColor: Int = R.color.text_primary) {
        if (infoText.isNullOrBlank()) {
            binding.lbInfo.visibility = GONE
        } else {
            binding.lbInfo.setTextColor(ContextCompat.getColor(binding.lbInfo.context, textColor))
            binding.lbInfo.visibility = VISIBLE
            binding.lbInfo.text = infoText
        }
    }

    fun setError(error: String?) {
        setInfoText(error, R.color.redAppColor)
    }

    fun setIconRes(resId: Int) {
        binding.ivIcon.setImageResource(resId)
    }

    fun setTitle(text: SpannedString) {
        binding.tvTitle.text = text
    }

    fun setTitle(text: String) {
        binding.tvTitle.text = text
    }

    fun setContent(text: String) {
        binding.tvAddCgcExplain.text = text
        // Re-applies the outline from the current enabled state, so content set after setEnabled
        // keeps the matching border.
        binding.cardButton.setBackgroundResource(if (!isEnabled) R.drawable.outline_rounded_rectangle_light_grey
        else R.drawable.outline_rounded_rectangle_dark)
    }

    fun setHint(text: String) {
        binding.tvAddCgcExplain.hint = text
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.cardButton.setBackgroundResource(if (!enabled) R.drawable.outline_rounded_rectangle_light_grey
        else R.drawable.outline_rounded_rectangle_dark)
    }

    /**
     * Declared as a fun interface so callers can assign a Kotlin lambda directly.
     */
    fun interface OnClickListener {
        fun onClick()
    }
}
