/*
 * Compound view that inflates an image-input layout, takes its label from a styled attribute, and
 * starts in the no-error state. setError switches the frame background between dashed grey and a
 * red box, then sends the message through setInfo, so error text and info text share one label.
 * setImage loads a non-blank URL with Glide and shows the change-image panel; otherwise it shows
 * the upload group.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.eldarel.suntory.R
import app.common.ui.hide
import app.common.ui.show

class ImageInputView constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.layout_input_image, this)

        attrs?.let {
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.ImageInputView)
            // Index 0 of the ImageInputView styleable is used as the label text; if it is unset,
            // the label gets null.
            setLabel(attributes.getString(0))
            // The TypedArray is released right after its one value is read.
            attributes.recycle()
        }
        // Gives a fresh view the grey dashed frame with the info label hidden.
        setError(null)
    }

    fun setInfo(info: String?, resTextColor: Int) {
        // A null or blank message only hides the label; its earlier color and text are kept.
        if (info.isNullOrBlank()) {
            findViewById<AppCompatTextView>(R.id.lbInfoImage).apply {
                visibility = View.GONE
            }
        } else {
            findViewById<AppCompatTextView>(R.id.lbInfoImage).apply {
                setTextColor(ContextCompat.getColor(context, resTextColor))
                visibility = View.VISIBLE
                text = info
            }
        }
    }

    fun setError(error: String?) {
        findViewById<FrameLayout>(R.id.flImage).setBackgroundResource(
            if (error.isNullOrEmpty()) {
                R.drawable.bg_corner_radius_dashed_grey
            } else {
                R.drawable.bg_box_red
            }
        )
        // A whitespace-only error still gets the red box, but setInfo hides its text because that
        // check is for blank, not empty.
        setInfo(error, R.color.redAppColor)
    }

    fun setImage(url: String?) {
        if (!url.isNullOrBlank()) {
            Glide.with(context).load(url).fitCenter().into(findViewById<AppCompatImageView>(R.id.ivImage))
            findViewById<AppCompatImageView>(R.id.ivImageBackground).setBackgroundColor(
                ContextCompat.getColor(context, R.color.black)
            )
            findViewById<ConstraintLayout>(R.id.clChangeImage).show()
            findViewById<Group>(R.id.gUpload).hide()
        } else {
            // This branch does not clear ivImage, so an earlier image stays loaded behind the
            // upload group.
            findViewById<Group>(R.id.gUpload).show()
            findViewById<ConstraintLayout>(R.id.clChangeImage).hide()
        }
    }

    fun setLabel(label: String?) {
        findViewById<AppCompatTextView>(R.id.lbImage).text = label
    }
}
