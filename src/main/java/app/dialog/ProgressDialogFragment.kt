/*
 * A dialog showing progress with an optional message. The message travels through the fragment
 * arguments, so it is still there after the fragment is recreated. It is created through
 * newInstance, read in onViewCreated, and the window is widened in onStart.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.binding.DialogProgressBinding
import app.common.ui.hide
import app.common.ui.show
import viewbinding.viewBinding

class ProgressDialogFragment : DialogFragment() {

    private val binding by viewBinding(ProgressBindingFunction)

    companion object {
        fun newInstance(message: String?): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            // Stored under "arg-message", the same key onViewCreated reads. A null message is
            // stored as well and leads to a hidden label.
            fragment.arguments = bundleOf("arg-message" to message)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated here, and the binding delegate binds to this same root view later.
        return DialogProgressBinding.inflate(inflater, container, false).root
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists, so the dialog fills the screen width and
        // wraps its content height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val message = arguments?.getString("arg-message")
        // A non-null message, even an empty one, shows the label with that text; a null message
        // hides it.
        message?.let { text -> binding.tvMessage.show().also { binding.tvMessage.text = text } }
            ?: binding.tvMessage.hide()
    }

}
