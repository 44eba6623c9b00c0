package com.eldarel.wallet.datasource.model

import android.content.Context
import com.eldarel.suntory.R
import java.util.Locale

/**
 * A way to pay an order: the card's own balance (internal), or an outside method (external) whose
 * page the server hands back with the order.
 */
sealed class Payment2 {
    abstract val name: String
    abstract val isAvailable: Boolean
    abstract val allowMixPayment: Boolean
    abstract val position: Int
    abstract val paymentMethod: String?

    /** The amount an order bills. */
    data class Bill(val amount: Double)

    sealed class Internal : Payment2() {
        abstract val balance: Double
        abstract val conversionRate: Double
        abstract val isPointProgram: Boolean
        abstract val image: String?
        abstract val bill: Bill

        /** The balance pays the whole bill. */
        val isSufficient: Boolean get() = balance / conversionRate >= bill.amount

        /** The card's points, one to one. */
        data class Points(
            override val name: String,
            override val balance: Double,
            override val image: String?,
            override val bill: Bill,
            override val allowMixPayment: Boolean,
            override val position: Int = 0,
        ) : Internal() {
            override val conversionRate = 1.0
            override val isPointProgram = true
            override val paymentMethod = "point"
            // Alone it must pay the whole bill; mixed with an outside method, any balance takes part.
            override val isAvailable get() = balance > 0 && (allowMixPayment || isSufficient)
        }
    }

    /** An outside method: a bank transfer, a virtual account, an e-wallet. */
    data class External(
        override val name: String,
        val code: String,
        override val paymentMethod: String?,
        override val isAvailable: Boolean,
        override val allowMixPayment: Boolean,
        val errorMessage: String? = null,
        override val position: Int = 0,
    ) : Payment2()

    companion object {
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

        /** The logo of an outside method. */
        fun iconFor(paymentMethod: String?, code: String?): Int = R.drawable.ic_action_pay
    }
}
