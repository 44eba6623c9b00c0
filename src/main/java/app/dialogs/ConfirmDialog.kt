/*
 * Shows a confirmation dialog built from an optional icon, title, message and two button labels
 * given to the constructor, and reports the chosen button to a ConfirmDialogListener. onCreate
 * fills the layout once. A null icon or a blank button label hides that view, while a blank title
 * or message keeps the text the layout already has. Each button click dismisses the dialog before
 * calling the listener.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import app.common.ui.hide
import app.common.ui.show
import app.binding.DialogConfirmationBinding

class ConfirmDialog(
    context: Context,
    private val iconRes: Int?,
    private val title: String?,
    private val message: String?,
    private val positiveText: String?,
    private val negativeText: String?,
    private val listener: ConfirmDialogListener
) : Dialog(context) {

    interface ConfirmDialogListener {

        fun onPositiveClick()

        fun onNegativeClick()
    }

    /**
     * Public, so callers can reach the views. It is inflated with no parent on first access, which
     * here is setContentView in onCreate.
     */
    val binding: DialogConfirmationBinding by lazy { DialogConfirmationBinding.inflate(layoutInflater, null, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)
        window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside taps do not close the dialog, so in this code it closes only
        // through the button handlers' dismiss calls.
        setCancelable(false)

        if(iconRes != null) {
            binding.iconDialog.show()
            binding.iconDialog.setImageResource(iconRes)
        } else {
            binding.iconDialog.hide()
        }

        if(!title.isNullOrBlank()) {
            binding.tvTitle.text = title
        }

        if(!message.isNullOrBlank()) {
            binding.tvMessage.text = message
        }

        if(!positiveText.isNullOrBlank()) {
            binding.bPositive.text = positiveText
        } else {
            binding.bPositive.hide()
        }

        if(!negativeText.isNullOrBlank()) {
            binding.bNegative.text = negativeText
        } else {
            binding.bNegative.hide()
        }

        binding.bPositive.setOnClickListener { onPositiveClick(it) }
        binding.bNegative.setOnClickListener { onNegativeClick(it) }
    }

    private fun onPositiveClick(view: View) {
        dismiss()
        listener.onPositiveClick()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
        listener.onNegativeClick()
    }
}
