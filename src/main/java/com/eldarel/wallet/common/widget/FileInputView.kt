/*
 * Shows a form field for one uploaded file: a label, a Glide-loaded preview with its file name, an
 * upload prompt when empty, and an info line under a bordered box. setImage switches between the
 * filled and empty states. setEnabled shows or hides the change control only in the filled state,
 * which it detects from the upload group not being visible. Errors reuse the info line in red and
 * swap the box outline.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.ViewFileInputBinding
import app.common.ui.hide
import app.common.ui.show
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.eldarel.suntory.R

class FileInputView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    private val binding = ViewFileInputBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            // The label comes from the ImageInputView styleable. Clearing the error afterwards
            // makes the dashed outline and the hidden info line the starting state.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ImageInputView)
            setLabel(typedArray.getString(0))
            typedArray.recycle()
        }

        setError(null)
    }

    fun setImage(path: String?, fileName: String?) {
        if (!path.isNullOrBlank()) {
            binding.ivBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            val urlQuery = path.split("/")
            // Without a fileName the last path segment is shown; for example, path a/b/scan.pdf
            // gives scan.pdf.
            binding.tvFilename.text = fileName ?: urlQuery.last()
            // The change control appears only while the view is enabled, matching the rule in
            // setEnabled.
            if (isEnabled) binding.clChangeImage.show()
            binding.gUpload.hide()
            // Load failures are reported to onImageFailListener, which is built with this view.
            Glide.with(context)
                .load(path)
                .fitCenter()
                .listener(onImageFailListener)
                .into(binding.ivImage)
        } else {
            binding.gUpload.show()
            binding.clChangeImage.hide()
            binding.tvFilename.setText(R.string.title_upload_file)
            binding.ivBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.background_secondary))
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            // A hidden upload group means a file is being shown, so only then is the change
            // control restored.
            if (binding.gUpload.visibility != VISIBLE) {
                binding.clChangeImage.show()
            }
        } else {
            binding.clChangeImage.hide()
        }
    }

    fun setLabel(label: String?) {
        binding.tvLabel.text = label
    }

    fun setLabel(label: SpannedString?) {
        binding.tvLabel.text = label
    }

    fun setSubLabel(label: String?) {
        if (label.isNullOrBlank()) {
            binding.lbInfo.hide()
        } else {
            binding.lbInfo.show()
            binding.lbInfo.text = label
        }
    }

    fun setSubLabel(label: Int) {
        val text = context.getString(label)
        setSubLabel(text)
    }

    fun setError(error: String?) {
        // A null or empty error restores the dashed grey outline, and any other text switches to
        // the red box.
        binding.outlineLayout.setBackgroundResource(
            if (error.isNullOrEmpty()) R.drawable.bg_corner_radius_dashed_grey
            else R.drawable.bg_box_red
        )
        setInfoText(error, R.color.redAppColor)
    }

    fun setInfoText(infoText: String?, textColor: Int) {
        // Blank text hides the line and leaves its earlier colour and text as they were.
        if (infoText.isNullOrBlank()) {
            binding.tvError.visibility = GONE
        } else {
            binding.tvError.setTextColor(ContextCompat.getColor(binding.tvError.context, textColor))
            binding.tvError.visibility = VISIBLE
            binding.tvError.text = infoText
        }
    }

    /**
     * Property initialisers run in declaration order, so this is still null while the init block
     * runs. setImage must not be reached from initAttributes.
     */
    val onImageFailListener: RequestListener<Drawable> = ImageFailListener(this)

}
