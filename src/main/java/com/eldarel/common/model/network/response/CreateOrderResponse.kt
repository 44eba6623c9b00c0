/*
 * Parcelable, serializable result of creating an order: its ids, amount, lines, payment parts,
 * per-vendor blocks and an optional token-payment redirect. Every field is optional with a null
 * default, so even an empty object decodes. Because every nested type is Parcelable too, the whole
 * tree can travel in a Bundle between screens.
 */
package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class CreateOrderResponse(
    val id: String? = null,
    val orderNo: String? = null,
    val transactionId: String? = null,
    val amount: Double? = null,
    val createdAt: String? = null,
    val merchantName: String? = null,
    val sourceName: String? = null,
    val items: List<OrderItem>? = null,
    val payments: List<Payment>? = null,
    val vendors: List<Vendor>? = null,
    val tokenPayment: TokenPayment? = null,
) : Parcelable {
    /**
     * One order line where quantity defaults to 0 and every other field is nullable.
     */
    @Parcelize
    @Serializable
    data class OrderItem(
        val name: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val description: String? = null,
        val image: String? = null,
        val type: String? = null,
        val price: Double? = null,
        val amount: Double? = null,
        val quantity: Int = 0,
        val targetName: String? = null,
        val merchant: String? = null,
    ) : Parcelable

    /**
     * One payment part with its amount, where type, kind, label and pointName are separate
     * optional strings.
     */
    @Parcelize
    @Serializable
    data class Payment(
        val type: String? = null,
        val kind: String? = null,
        val label: String? = null,
        val amount: Double? = null,
        val pointName: String? = null,
    ) : Parcelable

    /**
     * Per-vendor result holding transaction info, gift and vendor info blocks, and two lists of
     * integration data.
     */
    @Parcelize
    @Serializable
    data class Vendor(
        val transaction: Transaction? = null,
        val giftDetail: GiftDetail? = null,
        val vendorInfo: VendorInfo? = null,
        val integrationResponses: List<IntegrationResponse>? = null,
        val integrations: List<Integration>? = null,
    ) : Parcelable {
        @Parcelize
        @Serializable
        data class Transaction(
            val type: String? = null,
            val name: String? = null,
            val provider: String? = null,
            val phoneNumber: String? = null,
        ) : Parcelable

        /**
         * GiftDetail and VendorInfo declare no properties, so they hold nothing beyond whether
         * they are present.
         */
        @Parcelize
        @Serializable
        class GiftDetail : Parcelable

        @Parcelize
        @Serializable
        class VendorInfo : Parcelable

        /**
         * Integration reply carrying optional points and an optional delayed flag.
         */
        @Parcelize
        @Serializable
        data class IntegrationResponse(
            val points: Double? = null,
            val delayed: Boolean? = null,
        ) : Parcelable

        /**
         * An integration entry with an optional amount and reference.
         */
        @Parcelize
        @Serializable
        data class Integration(
            val amount: Double? = null,
            val reference: String? = null,
        ) : Parcelable
    }

    /**
     * Holds the token payment's redirect URL, which is null when there is none.
     */
    @Parcelize
    @Serializable
    data class TokenPayment(
        val redirectUrl: String? = null,
    ) : Parcelable
}
