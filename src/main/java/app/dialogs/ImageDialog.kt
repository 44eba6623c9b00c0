/*
 * Shows an optional remote image, a title and one button in a dialog configured through
 * ImageDialogBuilder. The builder's chained setters collect the values, and create passes the
 * builder itself to the constructor. The constructor copies the values into fields once, so later
 * builder changes do not reach an existing dialog. onCreate applies them, and the single button
 * only dismisses.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import app.common.ui.loadUrlInto
import com.eldarel.suntory.R
import app.binding.ImageDialogBinding

class ImageDialog(
    context: Context,
    builder: ImageDialogBuilder
) : Dialog(context) {

    class ImageDialogBuilder {

        private var imageUrl: String? = null
        private var title: String? = null
        private var buttonText: String? = null

        /**
         * Each setter returns the builder for chaining, as in
         * ImageDialogBuilder().setTitle(t).setImageUrl(u).create(context).
         */
        fun setImageUrl(url: String?): ImageDialogBuilder {
            this.imageUrl = url
            return this
        }

        fun setTitle(text: String?): ImageDialogBuilder {
            this.title = text
            return this
        }

        fun setButtonText(text: String?): ImageDialogBuilder {
            this.buttonText = text
            return this
        }

        fun create(context: Context): ImageDialog {
            return ImageDialog(context, this)
        }

        fun getImageUrl(): String? {
            return this.imageUrl
        }

        fun getTitle(): String? {
            return this.title
        }

        fun getButtonText(): String? {
            return this.buttonText
        }
    }

    private var imageUrl: String? = builder.getImageUrl()
    private var title: String? = builder.getTitle()
    private var buttonText: String? = builder.getButtonText()

    private val binding: ImageDialogBinding by lazy { ImageDialogBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)
        // The window spans the full width, while its height follows the content.
        window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)

        // A null or empty URL sets the image view to GONE, so it takes no space. Otherwise
        // loadUrlInto receives the URL.
        if(imageUrl.isNullOrEmpty()) {
            binding.ivIcon.visibility = View.GONE
        } else {
            binding.ivIcon.visibility = View.VISIBLE
            binding.ivIcon.loadUrlInto(imageUrl)
        }
        // Set unconditionally, so a null title leaves the title view empty.
        binding.tvTitle.text = title
        // Falls back to the default label when no button text was given
        if(buttonText.isNullOrEmpty()) {
            binding.bOk.setText(R.string.button_ok)
        } else {
            binding.bOk.text = buttonText
        }

        binding.bOk.setOnClickListener {
            dismissOnClick(it)
        }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }
}
