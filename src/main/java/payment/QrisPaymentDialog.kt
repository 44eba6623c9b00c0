package payment

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.common.ui.AmountFormatter
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.utils.NetworkUtils
import com.google.zxing.BarcodeFormat

/**
 * A QRIS payment of an order: the order's payment page as a QR code to scan and pay with, and its
 * amount in the merchant's currency. Done hands over to onSuccess (the order stays pending until the page is paid), Cancel to
 * onDismiss. Recreated by the system, it has lost both and closes at once.
 */
class QrisPaymentDialog : DialogFragment() {
    private var onSuccess: () -> Unit = {}
    private var onDismiss: (DialogFragment) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val order = requireArguments().getParcelable<CreateOrderResponse>(ARG_ORDER)!!
        val code = ImageView(requireContext()).apply {
            setImageBitmap(NetworkUtils.createBitmap(order.tokenPayment?.redirectUrl.orEmpty(), BarcodeFormat.QR_CODE, 600, 600, 1))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(AmountFormatter.format(order.amount ?: 0.0, requireArguments().getString(ARG_CURRENCY), requireArguments().getInt(ARG_DECIMAL_PLACES)))
            .setView(code)
            .setPositiveButton(R.string.btn_done_exchange) { _, _ -> onSuccess() }
            .setNegativeButton(R.string.cancel) { _, _ -> onDismiss(this) }
            .create()
    }

    companion object {
        private const val ARG_ORDER = "arg_order"
        private const val ARG_CURRENCY = "arg_currency"
        private const val ARG_DECIMAL_PLACES = "arg_decimal_places"

        /** The order's amount is written in the merchant's [currency] and [decimalPlaces]. */
        fun newInstance(createOrderResponse: CreateOrderResponse, currency: String?, decimalPlaces: Int?, onSuccess: () -> Unit, onDismiss: (DialogFragment) -> Unit) =
            QrisPaymentDialog().apply {
                arguments = bundleOf(ARG_ORDER to createOrderResponse, ARG_CURRENCY to currency, ARG_DECIMAL_PLACES to (decimalPlaces ?: 0))
                this.onSuccess = onSuccess
                this.onDismiss = onDismiss
            }
    }
}
