package com.eldarel.wallet.datasource.model

import android.content.Context
import com.eldarel.suntory.R
import java.util.Locale

object Payment2 {
    /**
     * The name shown for a payment method: the point balance's own label, else the method's key in
     * words ("bank_transfer" gives "Bank transfer"); null for no method.
     */
    fun getPaymentMethodName(context: Context, method: String?): String? = when {
        method.isNullOrBlank() -> null
        method == "point" -> context.getString(R.string.label_payment_point)
        else -> method.replace("_", " ").lowercase(Locale.getDefault())
            .replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }
}
