/*
 * Carries a shipping price query as a kotlinx-serializable payload, combining order totals, origin
 * and destination details, a nested list of item entries and an optional recipient.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * catalogId is encoded under the key "CatalogId", while other properties keep their Kotlin names;
 * programId, recipient and destinationAddress have no defaults, so callers must pass them even
 * when null.
 */
@Serializable
data class ShippingPriceRequest(
    val shippingMethods: List<String>,
    val total: Double,
    val items: List<ShippingPriceItem>,
    val originCoord: String,
    val destinationCoord: String,
    val originAreaId: Int? = null,
    val destinationAreaId: Int? = null,
    val cityId: Int,
    val programId: String?,
    @SerialName("CatalogId") val catalogId: Int,
    val orderType: String = "Normal",
    val storeId: String? = null,
    val gosendVendor: String? = null,
    val sicepatVendor: String? = null,
    val recipient: Recipient?,
    val destinationAddress: String?,
) {
    /**
     * Each entry pairs item, variant and category ids with a quantity.
     */
    @Serializable
    data class ShippingPriceItem(
        val id: Int,
        val categoryId: Int,
        val quantity: Int,
        val variantId: Int,
        val catalogCategoryId: Int
    )

    /**
     * Only email has a default, which is null.
     */
    @Serializable
    data class Recipient(
        val firstName: String?,
        val email: String? = null,
        val phone: String?
    )
}
