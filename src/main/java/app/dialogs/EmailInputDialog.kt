/*
 * Asks for an email address in a non-cancelable dialog and passes a trimmed, validated address to
 * an optional listener. onCreate wires the two buttons. Submit shows an inline error on the input
 * layout and keeps the dialog open until the text is non-blank and passes EmailValidator. Cancel
 * closes the dialog and notifies the listener.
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
import app.deeplink.EmailValidator
import com.eldarel.suntory.R
import app.binding.EmailDialogBinding

class EmailInputDialog(context: Context, private val listener: EmailDialogListener?) : Dialog(context) {

    interface EmailDialogListener {

        fun onCancel()

        fun onSubmit(email: String)
    }

    private val binding: EmailDialogBinding by lazy { EmailDialogBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)
        window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setCancelable(false)

        binding.bSubmit.setOnClickListener { onSubmitClick(it) }
        binding.bCancel.setOnClickListener { onCancelClick(it) }
    }

    private fun onSubmitClick(view: View) {
        val email = binding.tilEmail.editText?.text.toString().trim()
        if(email.isBlank()) {
            binding.tilEmail.error = context.resources.getString(R.string.message_email_required)
        } else if(!EmailValidator.isValid(email)) {
            binding.tilEmail.error = context.resources.getString(R.string.message_email_invalid)
        } else {
            // Dismisses before notifying. When the listener is null, the address is not passed
            // anywhere.
            dismiss()
            listener?.onSubmit(email)
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }
}
