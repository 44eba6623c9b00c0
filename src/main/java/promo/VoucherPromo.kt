package promo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A voucher (or promo) the user may use on an order: its terms (minimum spend, largest discount,
 * expiry), how many the user holds (the vouchers of its group) and the discount it gives this order.
 */
@Parcelize
@Serializable
data class VoucherPromo(
    val id: Int,
    val code: String? = null,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val expiredDate: String? = null,
    val minTransaction: Double? = null,
    val maxDiscount: Double? = null,
    val discount: Double = 0.0,
    val quantity: Int? = null,
    val usage: String? = null,
    val isPromo: Boolean = false,
    val vouchers: List<Voucher> = emptyList(),
) : Parcelable {
    val expiry: String? get() = expiredDate

    @Parcelize
    @Serializable
    data class Voucher(val id: Int) : Parcelable

    /** Below the minimum spend, or none left to use. */
    fun isUnavailable(total: Double) = isBelowMinTransaction(total) || quantity == 0

    fun isBelowMinTransaction(total: Double) = total < (minTransaction ?: 0.0)
}
