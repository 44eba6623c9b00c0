/*
 * Shows a confirmation bottom sheet with an optional image, title, HTML-formatted content and up
 * to two buttons. build runs the caller's block on a fresh Builder and splits the result: the
 * actions go to the constructor, and the texts and image id go to the arguments bundle through
 * toBundle. onViewCreated reads that bundle back by the same keys and hides the image or a button
 * whose value is missing. A tap runs that button's action and then dismisses, and every dismissal
 * ends in the dismiss action.
 */
package app.sheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.BottomSheetConfirmationBinding
import app.common.ui.HtmlFormatter
import app.common.ui.hide
import app.common.ui.show
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.suntory.R
import viewbinding.viewBinding

/**
 * Callbacks live in constructor fields, while all displayed text goes into the arguments bundle;
 * instances come from build, or from the no-argument constructor when the system recreates the
 * sheet, which leaves every action empty.
 */
class ConfirmationBottomSheet private constructor(
    private var positiveAction: () -> Unit,
    private var negativeAction: () -> Unit,
    private var dismissAction: () -> Unit
) : BottomSheetDialogFragment() {
    /**
     * Fragments are re-instantiated through a public no-argument constructor, which is why this
     * one exists.
     */
    constructor() : this({}, {}, {})

    companion object {
        fun build(builderAction: Builder.() -> Unit): ConfirmationBottomSheet {
            val builder = Builder()
            builder.builderAction()

            val bottomSheet = ConfirmationBottomSheet(
                builder.getPositiveAction(),
                builder.getNegativeAction(),
                builder.getDismissAction()
            )

            // Text goes into arguments because the bundle is restored on recreation, while the
            // lambdas are not.
            bottomSheet.arguments = builder.toBundle()
            // When false, back presses and taps outside do not close the sheet, so only a button
            // or a direct dismiss call can.
            bottomSheet.isCancelable = builder.isCancelable()

            return bottomSheet
        }
    }

    private val binding by viewBinding(BottomSheetConfirmationBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if no bundle was ever set, as with an instance made with the
        // no-argument constructor outside build and system recreation.
        requireArguments().run {
            val imageRes = getInt("image")
            // toBundle stores 0 for a null image, so never calling setImageRes, or passing null,
            // hides the image; any positive id is shown.
            if (imageRes > 0) {
                binding.imageView.show()
                binding.imageView.setImageResource(imageRes)
            } else {
                binding.imageView.hide()
            }

            // A blank title leaves the layout's own text, and since the Builder defaults title to
            // an empty string, that text stays unless setTitle gives visible text.
            getString("title").let { text ->
                if (!text.isNullOrBlank()) {
                    binding.tvTitle.text = text
                }
            }

            getString("content").let { text ->
                if (!text.isNullOrBlank()) {
                    // Unlike the title, content passes through HtmlFormatter.format before
                    // display.
                    binding.tvContent.text = HtmlFormatter.format(text)
                }
            }

            // For either button, a null or blank label hides the button and attaches no listener,
            // so a sheet with neither label has no button to close it.
            getString("positive_text").let { text ->
                if (!text.isNullOrBlank()) {
                    binding.bPositive.setOnClickListener(::onPositiveClicked)
                    binding.bPositive.text = text
                } else {
                    binding.bPositive.hide()
                }
            }

            getString("negative_text").let { text ->
                if (!text.isNullOrBlank()) {
                    binding.bNegative.text = text
                    binding.bNegative.setOnClickListener(::onNegativeClicked)
                } else {
                    binding.bNegative.hide()
                }
            }
        }
    }

    /**
     * Runs on every dismissal, including those from the button handlers, so a tap runs the
     * button's action first and dismissAction second.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction()
    }

    class Builder {
        private var imageRes: Int? = null
        private var content: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var title: String = ""
        private var dismissAction: () -> Unit = {}
        private var negativeAction: () -> Unit = {}
        private var positiveAction: () -> Unit = {}
        private var cancelable: Boolean = true

        /**
         * Keys must match those read in onViewCreated; a key missing there reads as null, or 0 for
         * the image.
         */
        fun toBundle(): Bundle = Bundle().apply {
            putString("title", getTitle())
            putInt("image", getImageRes() ?: 0)
            putString("content", getContent())
            putString("positive_text", getPositiveText())
            putString("negative_text", getNegativeText())
        }

        fun getContent(): String?   = content

        fun isCancelable(): Boolean = cancelable

        fun setImageRes(resId: Int?) {
            imageRes = resId
        }

        fun getImageRes(): Int? = imageRes

        fun setContent(text: String?) {
            content = text
        }

        fun setPositiveText(text: String?) {
            positiveText = text
        }

        fun getPositiveText(): String? = positiveText

        fun setNegativeText(text: String?) {
            negativeText = text
        }

        fun getNegativeText(): String? = negativeText

        fun getTitle(): String = title

        fun setTitle(value: String) {
            title = value
        }

        fun getPositiveAction(): () -> Unit = positiveAction

        fun setPositiveAction(action: () -> Unit) {
            positiveAction = action
        }

        fun setDismissAction(action: () -> Unit) {
            dismissAction = action
        }

        fun getDismissAction(): () -> Unit = dismissAction

        fun getNegativeAction(): () -> Unit = negativeAction
    }

    private fun onNegativeClicked(view: View) {
        negativeAction()
        dismiss()
    }

    private fun onPositiveClicked(view: View) {
        positiveAction()
        dismiss()
    }
}
