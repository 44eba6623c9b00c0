package voucher

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.eldarel.suntory.R

/**
 * Asks before an e-voucher from an outside or online source is used up; onConfirm runs on yes.
 */
class VoucherSourceDialog(private val context: Context, private val onConfirm: () -> Unit) {

    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.dialog_content_use_e_voucher)
            .setPositiveButton(R.string.button_use_e_voucher) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }
}
