/*
 * Holds the transaction detail screen's data as plain immutable values with no logic of their own,
 * and nested classes group each section's fields. Every top-level field has a default, so a caller
 * names only the sections it fills. Payments default to an empty list rather than null, while
 * every other part defaults to null.
 */
package model

import app.common.ui.TransactionUtils
import com.eldarel.wallet.datasource.model.TransactionDetailItemModel
import kotlinx.serialization.json.JsonObject

/**
 * What the transaction detail screen shows of one order or transaction; each optional part
 * shows its section when present.
 */
data class TransactionDetail(
    val title: String? = null,
    val location: String? = null,
    val phone: String? = null,
    val createdAt: String? = null,
    /** The transaction's type, e.g. "redemption" or "topupPoint". */
    val action: String? = null,
    val transactionId: String? = null,
    val transferAccount: Account? = null,
    val payments: List<Payment> = emptyList(),
    val commissions: List<Commission>? = null,
    val failure: Failure? = null,
    val vfCommission: VfCommission? = null,
    val eventInfo: List<EventInfo>? = null,
    val price: PriceInfo? = null,
    val breakdown: Breakdown? = null,
    val rating: Rating? = null,
    val vendorDetails: Vendor? = null,
    val bill: Bill? = null,
    val voucher: Voucher? = null,
    val stepStatus: TransactionUtils.TransactionMapper.StatusData? = null,
    val orderStatus: String? = null,
    val contactNumber: String? = null,
    val shippingMethod: String? = null,
    val instruction: String? = null,
    val points: Points? = null
) {
    /**
     * Every field is required and non-null, so a transfer section can only be built once all its
     * amounts and contacts are known.
     */
    data class Account(
        val accountName: String,
        val accountNo: String,
        val phone: String,
        val email: String,
        val transferredAmount: Double,
        val totalPriceItems: Double,
        val transferFee: Double
    )

    /** One way the transaction was paid; amounts are divided by [rate] for display. */
    data class Payment(
        val paymentMethod: String?,
        val amount: Double?,
        val isPoint: Boolean,
        val isRounded: Boolean = isPoint,
        val currency: String? = null,
        val decimalPlaces: Int = 0,
        val rate: Double = 1.0,
        val isSelected: Boolean = false,
        val paymentUrl: String? = null
    )

    /**
     * A commission is kept only as text.
     */
    data class Commission(val value: String)

    data class Failure(val status: String?, val reason: String?)

    data class VfCommission(val commercialType: String?, val commercialName: String?, val msisdn: String?)

    data class EventInfo(val title: String?, val content: String?)

    /**
     * Unlike Payment, both flags must be given here, and nothing defaults isRounded to isPoint.
     */
    data class Price(val isPoint: Boolean, val isRounded: Boolean, val amount: Double)

    /**
     * The rate is optional and defaults to null, unlike Payment's rate of 1.0.
     */
    data class PriceInfo(val price: Price?, val rate: Double? = null)

    data class Shipping(val fee: Double?, val additionalMethodFee: Double?, val uniqueCodeAmount: Double?)

    /**
     * subTotal and total are stored as given and are not computed from items. Shipping and
     * discount default to null.
     */
    data class Breakdown(
        val items: List<TransactionDetailItemModel>,
        val subTotal: Double,
        val total: Double,
        val shipping: Shipping? = null,
        val discount: Double? = null
    )

    /** The user's rating of the transaction's store, 0 while unrated. */
    data class Rating(val value: Int, val transactionId: String)

    /**
     * The vendor name is required, while the phone and status may be missing.
     */
    data class Vendor(val vendorName: String, val phoneNumber: String?, val status: String?)

    /**
     * The value holds kotlinx.serialization JSON objects as they are, without mapping them to
     * typed fields.
     */
    data class Bill(val text: String?, val value: List<JsonObject>?)

    data class Voucher(val id: String?, val number: String?)

    data class PointInfo(val title: String?, val value: String?, val label: String?, val expiry: String?)

    /**
     * Amounts here are strings rather than numbers, and details is a plain string-to-string map.
     */
    data class Points(
        val isPending: Boolean,
        val received: PointInfo,
        val balance: PointInfo,
        val subTotal: String?,
        val details: Map<String, String>,
        val totalAmount: String?
    )
}
