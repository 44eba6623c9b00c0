/*
 * Swaps an image button for an indeterminate progress spinner while work is running. The single
 * constructor inflates the layout, then reads the image, its tint and the spinner tint from XML
 * attributes. showProgress and showImage toggle which of the two is visible.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LoadingImageButtonBinding
import com.eldarel.suntory.R

class LoadingImageButton : ConstraintLayout {
    
    private val binding: LoadingImageButtonBinding
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = LoadingImageButtonBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        applyAttributes(context, attrs)
    }
    
    private fun applyAttributes(context: Context, set: AttributeSet?) {
        var imageSrc: Drawable? = null
        var color = Color.BLACK
        var tint = Color.BLACK
        // Without attributes the image is absent and both tints stay black.
        set?.let {
            context.obtainStyledAttributes(
                set,
                R.styleable.LoadingImageButton,
                0,
                0
            ).run {
                try {
                    // attribute indices: 0 image, 1 image tint, 2 progress tint
                    imageSrc = getDrawable(0)
                    color = getColor(1, Color.BLACK)
                    tint = getColor(2, Color.BLACK)
                } finally {
                    // The finally block recycles the typed array even when reading an attribute
                    // throws.
                    recycle()
                }
            }
        }
    
        binding.pbLoading.indeterminateDrawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY)
        if (imageSrc != null) {
            binding.ivImage.visibility = View.VISIBLE
            binding.ivImage.setImageDrawable(imageSrc)
        } else {
            binding.ivImage.visibility = View.GONE
        }
        binding.ivImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        // The view always starts in the image state with the spinner hidden.
        showImage()
    }
    
    fun showProgress() {
        binding.ivImage.visibility = View.GONE
        binding.pbLoading.visibility = View.VISIBLE
    }
    
    fun showImage() {
        binding.ivImage.visibility = View.VISIBLE
        binding.pbLoading.visibility = View.GONE
    }
    
    fun setOnClick(listener: OnClickListener) {
        // The listener sits on the image view only, and a GONE view receives no touches, so clicks
        // are not delivered while the spinner is shown.
        binding.ivImage.setOnClickListener(listener)
    }
    
}
