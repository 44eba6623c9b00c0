/*
 * Builds and shows a confirmation DialogFragment from a ConfirmationBuilder lambda. create and
 * build run the builder, pass its three callbacks to the private constructor and store its texts
 * and icon as the fragment's arguments. onViewCreated reads those arguments back under the same
 * string keys. A button appears only when its text is non-blank. Tapping it runs the matching
 * callback and then dismisses, and onDismiss then runs dismissCallback.
 */
package app.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import viewbinding.viewBinding
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.HtmlFormatter
import com.eldarel.suntory.R
import app.binding.DialogConfirmationBinding

/**
 * Callbacks are passed through the constructor, not the arguments Bundle. Only the texts and the
 * icon are stored in the Bundle. The no-argument constructor, used when the system recreates the
 * dialog, leaves every callback empty.
 */
class ConfirmationDialogFragment private constructor(
    private var positiveCallback: () -> Unit,
    private var negativeCallback: () -> Unit,
    private var dismissCallback: () -> Unit
): DialogFragment() {
    constructor() : this({}, {}, {})

    companion object {
        // The title is set before the builder lambda runs, so a setTitle call inside it wins. For
        // example, create("Delete") { setTitle("Remove") } shows "Remove".
        fun create(title: String, builder: ConfirmationBuilder.() -> Unit): ConfirmationDialogFragment {
            val b = ConfirmationBuilder().apply {
                setTitle(title)
                builder()
            }
            val fragment = ConfirmationDialogFragment(b.getPositiveCallback(), b.getNegativeCallback(), b.getDismissCallback())
            val args = b.toBundle()
            fragment.arguments = args
            return fragment
        }

        // Same as create, but the title stays the empty default unless the lambda sets it. A blank
        // title leaves the layout's own title text.
        fun build(builder: ConfirmationBuilder.() -> Unit): ConfirmationDialogFragment {
            val b = ConfirmationBuilder().apply(builder)
            val fragment = ConfirmationDialogFragment(b.getPositiveCallback(), b.getNegativeCallback(), b.getDismissCallback())
            val args = b.toBundle()
            fragment.arguments = args
            return fragment
        }
    }

    class ConfirmationBuilder {
        private var title: String = ""
        private var icon: Int? = null
        private var content: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        /**
         * No-op defaults, so a builder that sets no callbacks still hands callable lambdas to the
         * constructor.
         */
        private var positiveCallback: () -> Unit = {}
        private var negativeCallback: () -> Unit = {}
        private var dismissCallback: () -> Unit = {}

        fun getTitle() = title
        fun getIcon() = icon
        fun getContent() = content
        fun getPositiveText() = positiveText
        fun getNegativeText() = negativeText
        fun getPositiveCallback() = positiveCallback
        fun getNegativeCallback() = negativeCallback
        fun getDismissCallback() = dismissCallback

        fun setTitle(title: String) {
            this.title = title
        }

        fun setIcon(@DrawableRes icon: Int?) {
            this.icon = icon
        }

        fun setContent(content: String?) {
            this.content = content
        }

        fun setPositiveText(text: String?) {
            this.positiveText = text
        }

        fun setNegativeText(text: String?) {
            this.negativeText = text
        }

        fun setPositiveCallback(callback: () -> Unit) {
            this.positiveCallback = callback
        }

        fun setDismissCallback(callback: () -> Unit) {
            this.dismissCallback = callback
        }

        /**
         * Writes the same field as setPositiveCallback, so whichever of the two is called last
         * decides the positive action.
         */
        fun setPositiveAction(function: () -> Unit) {
            this.positiveCallback = function
        }

        fun setNegativeAction(function: () -> Unit) {
            this.negativeCallback = function
        }

        // A missing icon is stored as 0 and treated as "no icon" when shown
        fun toBundle(): Bundle {
            val bundle = Bundle()
            bundle.putString("title", getTitle())
            bundle.putInt("icon", getIcon() ?: 0)
            bundle.putString("content", getContent())
            bundle.putString("positive_text", getPositiveText())
            bundle.putString("negative_text", getNegativeText())
            return bundle
        }
    }

    /**
     * Replaces the negative callback after construction. The fragment has no matching setter for
     * the positive or dismiss callback.
     */
    fun setNegativeCallback(function: () -> Unit) {
        negativeCallback = function
    }

    /**
     * Uses bind rather than inflate, so it relies on onCreateView having returned the inflated
     * dialog_confirmation view.
     */
    private val binding by viewBinding(DialogConfirmationBinding::bind)

    fun show(childFragmentManager: FragmentManager) {
        // Uses the fixed tag "confirmation", so every instance shown through this method carries
        // the same tag.
        show(childFragmentManager, "confirmation")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_confirmation, container, false)
        // The DialogFragment has already created its dialog by the time onCreateView runs, so its
        // window background can be made transparent here.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal. After a button tap it follows that button's callback, because
        // the click handlers call their callback before dismiss.
        dismissCallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        // getInt yields 0 for a missing key, which matches the 0 that toBundle writes for no icon.
        // Only a positive id is shown.
        val icon = args.getInt("icon")
        if(icon > 0) {
            binding.iconDialog.show()
            binding.iconDialog.setImageResource(icon)
        } else {
            binding.iconDialog.hide()
        }
        // Inside apply, this is the string that was read. A null or blank title leaves the
        // layout's text unchanged.
        args.getString("title").apply {
            if (!this.isNullOrBlank())
                binding.tvTitle.text = this
        }
        args.getString("content").apply {
            if (!this.isNullOrBlank())
                // Only the content goes through HtmlFormatter. The title and button labels are set
                // as plain strings.
                binding.tvMessage.text = HtmlFormatter.format(this)
        }
        args.getString("positive_text").apply {
            if(!this.isNullOrBlank()) {
                // The click listener is attached only when the button is shown, so a hidden button
                // has no handler.
                binding.bPositive.setOnClickListener { onPositiveClick(it) }
                binding.bPositive.text = this
            } else {
                binding.bPositive.hide()
            }
        }
        args.getString("negative_text").apply {
            if(!this.isNullOrBlank()) {
                binding.bNegative.text = this
                binding.bNegative.setOnClickListener { onNegativeClick(it) }
            } else {
                binding.bNegative.hide()
            }
        }
    }

    private fun onPositiveClick(view: View) {
        // Order for a positive tap: positiveCallback runs, then dismiss, then onDismiss runs
        // dismissCallback.
        positiveCallback()
        dismiss()
    }

    private fun onNegativeClick(view: View) {
        negativeCallback()
        dismiss()
    }
}
