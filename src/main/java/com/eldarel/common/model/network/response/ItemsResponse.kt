/*
 * Decodes one page of catalog items and turns each row into the cached Item entity. Data.toItem
 * maps a row's fields and calls Variant.toVariant on each of its variants, so a page is converted
 * row by row. page defaults to 1, total to 0 and data to an empty list, so a body with no keys
 * decodes as an empty first page.
 */
package com.eldarel.common.model.network.response

import com.eldarel.wallet.datasource.db.cache.entity.Item
import kotlinx.serialization.Serializable

/** One page of a catalog's items. */
@Serializable
class ItemsResponse(
    val page: Int = 1,
    val total: Int = 0,
    val data: List<Data> = emptyList()
) {
    /**
     * Numbers default to 0 and lists to empty, so a missing price or stock reaches Item as 0, not
     * null.
     */
    @Serializable
    class Data(
        val id: Int = 0,
        val name: String? = null,
        val type: String? = null,
        val price: Double = 0.0,
        val stock: Int = 0,
        val images: List<String> = emptyList(),
        val description: String? = null,
        val variants: List<Variant> = emptyList(),
        val integrationProcess: String? = null,
        val vendorName: String? = null,
        val providerName: String? = null,
        val categoryType: String? = null
    ) {
        /**
         * Passes null for the two positional arguments after id. It renames name to title and
         * images to imageUrls. It wraps vendorName in Item.Vendor only when vendorName is not
         * null, and leaves vendor null otherwise.
         */
        fun toItem() = Item(id, null, null, title = name, imageUrls = images, price = price, stock = stock, type = type,
            description = description, variants = variants.map { it.toVariant() },
            integrationProcessValue = integrationProcess, vendor = vendorName?.let { Item.Vendor(it) }, providerName = providerName,
            categoryType = categoryType)
    }

    /**
     * Amount limits and rates default to 0 or empty, so a variant without minAmount or maxAmount
     * gets limits of 0. maxBuy is the only number here that stays nullable.
     */
    @Serializable
    class Variant(
        val id: Int = 0,
        val name: String? = null,
        val price: Double = 0.0,
        val isStockLimited: Boolean = false,
        val stock: Int = 0,
        val maxBuy: Int? = null,
        val weight: Double = 0.0,
        val tnc: String? = null,
        val minAmount: Double = 0.0,
        val maxAmount: Double = 0.0,
        val conversionRate: Double = 0.0,
        val rates: Map<String, Double> = emptyMap(),
        val description: String? = null,
        val isCustomAmount: Boolean = false,
        val amount: Double = 0.0
    ) {
        /**
         * The stock count and isStockLimited are passed twice: once positionally, and again inside
         * Item.Variant.Stock together with weight. tnc becomes an EVoucherProperty only when it is
         * not null. AmountLimit wraps minAmount alone, and maxAmount is passed separately.
         */
        fun toVariant() = Item.Variant(id, name, price, isStockLimited, stock, maxBuy, isCustomAmount, amount, stock = Item.Variant.Stock(weight, stock, isStockLimited),
            eVoucherProperty = tnc?.let { Item.Variant.EVoucherProperty(it) },
            amountLimit = Item.Variant.AmountLimit(minAmount), maxAmount = maxAmount, conversionRate = conversionRate, rates = rates, description = description)
    }
}
