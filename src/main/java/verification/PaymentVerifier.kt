package verification

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.common.ui.AmountFormatter
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.model.Payment2

/** Asks the user to confirm paying the bill from a balance before the order is placed. */
object PaymentVerifier {
    fun verify(fragment: Fragment, payment: Payment2.Internal, onVerified: () -> Unit) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.label_confirm_payment)
            .setMessage(fragment.getString(R.string.message_confirm_payment, AmountFormatter.formatPrice(payment.bill.amount, payment.name)))
            .setPositiveButton(R.string.label_pay) { _, _ -> onVerified() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
