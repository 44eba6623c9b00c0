/*
 * Shows a titled HTML text in an AlertDialog with an OK button. The title and text travel as
 * fragment arguments, so a dialog the system recreates shows them again.
 */
package perks

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.common.ui.HtmlFormatter
import com.eldarel.suntory.R

/** A titled text (HTML) with an OK button. */
class DescriptionDialog : DialogFragment() {

    /**
     * A missing text becomes empty before HtmlFormatter runs. The null listener means OK simply
     * closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString("title"))
        .setMessage(HtmlFormatter.format(requireArguments().getString("text").orEmpty()))
        .setPositiveButton(R.string.ok, null)
        .create()

    companion object {
        fun newInstance(title: String, text: String) = DescriptionDialog().apply {
            arguments = bundleOf("title" to title, "text" to text)
        }
    }
}
