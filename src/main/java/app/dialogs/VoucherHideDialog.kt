/*
 * Shows a voucher code with actions to close, open details, and hide or unhide the voucher,
 * reporting the choice to a VoucherDialogListener. The hidden flag given at construction picks
 * both the toggle's label and the listener method it calls, so the two match. Each action calls
 * the listener first and dismisses afterwards. Back presses and outside taps do not close it.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import app.common.ui.hide
import com.eldarel.suntory.R
import app.binding.VoucherDialogBinding

class VoucherHideDialog(
    context: Context,
    val hidden: Boolean,
    val voucherId: Long?,
    private val code: String,
    val listener: VoucherDialogListener
) : Dialog(context) {

    interface VoucherDialogListener {

        fun onClose()

        fun onHide()

        fun onDetails()

        fun onUnhide()
    }

    private val binding: VoucherDialogBinding by lazy { VoucherDialogBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.root)
        window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setCancelable(false)

        binding.tvCode.text = code
        // Without a voucher id there is nothing to hide, so the toggle is removed
        if(voucherId == null) {
            binding.bHide.hide()
            binding.separator.hide()
        } else {
            // Example: hidden = false shows the hide label and a tap calls onHide, while hidden =
            // true shows the unhide label and calls onUnhide.
            binding.bHide.setText(if(!hidden) R.string.action_hide_evoucher else R.string.action_unhide_evoucher)
            binding.bHide.setOnClickListener { onToggleHideClick(it) }
        }

        binding.bDetails.setOnClickListener { onDetailsClick(it) }

        binding.bClose.setOnClickListener { onCloseClick(it) }
    }

    /**
     * hidden is a val, so the toggle never changes state inside this dialog. The dialog is
     * dismissed instead of relabelled.
     */
    private fun onToggleHideClick(view: View) {
        if(!hidden) {
            listener.onHide()
        } else {
            listener.onUnhide()
        }
        dismiss()
    }

    private fun onDetailsClick(view: View) {
        // Details, like close, notifies the listener before the dialog is dismissed.
        listener.onDetails()
        dismiss()
    }

    private fun onCloseClick(view: View) {
        listener.onClose()
        dismiss()
    }
}
