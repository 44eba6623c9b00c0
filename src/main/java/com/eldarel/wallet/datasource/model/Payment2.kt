package com.eldarel.wallet.datasource.model

import android.content.Context
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.eldarel.suntory.R
import kotlinx.parcelize.Parcelize
import java.util.Locale

/**
 * A way to pay: one of the card's own balances (Internal) or an outside method (External). title is the method's group ("tada" for the card's balances);
 * showTitle is set by the list that shows the first of each group.
 */
abstract class Payment2 : Parcelable {
    abstract val name: String
    abstract val title: String
    abstract val paymentMethod: String
    abstract val isAvailable: Boolean
    var showTitle: Boolean = false
    /** Whether it pays together with a method of the other kind, and its place in the list. */
    open val allowMixPayment: Boolean get() = false
    open val position: Int get() = 0

    /** The amount an order bills. */
    @Parcelize
    data class Bill(val amount: Double) : Parcelable

    fun isStripeCreditCard(): Boolean = paymentMethod == "stripe_credit_card"

    /** A balance of the card: its amount, what one unit of it is worth (conversionRate), its image and its amount as shown. */
    @Parcelize
    open class Internal(
        override val name: String,
        val balance: Double,
        val conversionRate: Double,
        val image: String?,
        val strValue: String?,
        val isPointProgram: Boolean,
        override val isAvailable: Boolean = true,
        override val title: String = "tada",
        override val paymentMethod: String = "point",
    ) : Payment2() {
        /** The bill it is to pay (none but at checkout). */
        open val bill: Bill get() = Bill(0.0)

        /** The balance pays the whole bill. */
        val isSufficient: Boolean get() = balance / conversionRate >= bill.amount

        /** The card's points, one to one, for a checkout's bill: alone they must pay all of it; mixed with an outside method, any balance takes part. */
        @Parcelize
        class Points(
            val label: String,
            val amount: Double,
            val picture: String?,
            override val bill: Bill,
            override val allowMixPayment: Boolean,
            override val position: Int = 0,
        ) : Internal(label, amount, 1.0, picture, null, true, amount > 0 && (allowMixPayment || amount >= bill.amount))

        /** A balance whose amount is a fixed value, converted into points by conversionRate. */
        @Parcelize
        class Fixed(
            override val name: String,
            val amount: Double,
            val rate: Double,
            val picture: String?,
        ) : Internal(name, amount, rate, picture, null, false)
    }

    /** Points of the card, shown as a points row on a receipt. */
    @Parcelize
    class Points(override val name: String, val points: Double, override val paymentMethod: String = "point") : Payment2() {
        override val title: String get() = "tada"
        override val isAvailable: Boolean get() = true
    }

    /** A payment shown with a drawable of the app. */
    abstract class Drawable : Payment2() {
        @get:DrawableRes
        abstract val resId: Int
    }

    /** An outside method (bank transfer, e-wallet, card, QRIS); errorMessage says why it is unavailable. */
    @Parcelize
    open class External(
        override val name: String,
        override val title: String,
        override val paymentMethod: String,
        override val isAvailable: Boolean,
        val errorMessage: String?,
        @DrawableRes val imageResource: Int,
        override val allowMixPayment: Boolean = false,
        override val position: Int = 0,
    ) : Drawable() {
        override val resId: Int get() = imageResource

        /** The method's code, as the server names it. */
        val code: String get() = paymentMethod
    }

    /** An outside method paid on the gateway's page, opened at its channel (channelCode). */
    @Parcelize
    class Channel(override val name: String, override val paymentMethod: String, val channelCode: String?) :
        External(name, paymentMethod, paymentMethod, true, null, iconFor(paymentMethod, channelCode))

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
