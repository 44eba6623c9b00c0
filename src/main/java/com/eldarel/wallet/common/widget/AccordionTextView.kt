/*
 * A collapsible header-and-body view configured from XML attributes: an optional icon, a title and
 * body text. Tapping the header switches the body between GONE and VISIBLE and swaps the chevron
 * image to match. The body's visibility is the only toggle state, so `expand`, `collapse` and the
 * setters can be called from code without any other state getting out of step.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.AccordionTextViewBinding
import app.common.ui.hide
import app.common.ui.show
import com.eldarel.suntory.R

class AccordionTextView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    /**
     * Passing `true` attaches the inflated layout to this ConstraintLayout, so no separate addView
     * is needed.
     */
    private val binding = AccordionTextViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupViews(context, attrs)
    }

    /**
     * The custom `text` attribute fills the header title, `android:text` fills the body, and
     * `icon` supplies the header image; missing strings become empty.
     */
    private fun setupViews(context: Context, attrs: AttributeSet?) {
        var title: Drawable? = null
        var content = ""
        var text = ""
        attrs?.let { set ->
            context.obtainStyledAttributes(set, R.styleable.AccordionTextView).apply {
                title = getDrawable(R.styleable.AccordionTextView_icon)
                content = getString(R.styleable.AccordionTextView_android_text) ?: ""
                text = getString(R.styleable.AccordionTextView_text) ?: ""
            }.recycle()
        }

        binding.apply {
            tvTitle.text = text
            tvContent.text = content

            // The icon view is shown only when an icon attribute was given and is hidden
            // otherwise.
            title?.let {
                ivIcon.show()
                ivIcon.setImageDrawable(it)
            } ?: ivIcon.hide()

            header.setOnClickListener { view ->
                onToggleClick(this@AccordionTextView, view)
            }
        }
    }

    /**
     * The toggle reads the body's current visibility, so the starting state comes from the layout;
     * only GONE counts as collapsed, and INVISIBLE would still collapse.
     */
    private fun onToggleClick(accordion: AccordionTextView, view: View) {
        accordion.binding.tvContent.let {
            if (it.visibility == View.GONE) accordion.expand() else accordion.collapse()
        }
    }

    fun collapse() {
        binding.apply {
            ivChevron.setImageResource(R.drawable.ic_chevron_down_light_gray_24dp)
            tvContent.visibility = View.GONE
        }
    }

    fun expand() {
        binding.apply {
            ivChevron.setImageResource(R.drawable.ic_chevron_up_light_gray_24dp)
            tvContent.visibility = View.VISIBLE
        }
    }

    /**
     * Changes only the text, not whether the body is visible.
     */
    fun setContent(content: String) {
        binding.apply { tvContent.text = content }
    }

    fun setText(text: String) {
        binding.apply { tvTitle.text = text }
    }
}
