package shipping

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How an order can be shipped to the address: its carrier and label, fee and delivery estimate. */
@Parcelize
data class ShippingMethod(
    val id: Int,
    val type: ShippingType,
    val carrier: String?,
    val label: String?,
    val fee: Double,
    val estimate: Estimate?
) : Parcelable {
    sealed class Estimate : Parcelable {
        @Parcelize
        data class Single(val hours: Int) : Estimate()
        @Parcelize
        data class Range(val from: Int, val to: Int) : Estimate()
        @Parcelize
        object SixHours : Estimate()
        @Parcelize
        object OneHour : Estimate()
    }
}

/** The merchant's own delivery (Tada), or a courier's. */
enum class ShippingType { Tada, Courier }
