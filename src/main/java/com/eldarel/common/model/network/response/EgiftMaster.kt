/*
 * Describes an e-gift master: its display name, image and terms, how its amount is entered, its
 * source type, and its discount settings. Every field has a default, so a payload that lacks any
 * key still decodes.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class EgiftMaster(
    val name: String? = null,
    val imageUrl: String? = null,
    val termsAndConditions: String? = null,
    val isInputAmount: Boolean? = null,
    val sourceType: SourceType? = null,
    val isPercentageDiscount: Boolean = false,
    val isAmountDiscount: Boolean = false,
    val minimumTransaction: Double? = null,
    val discountValue: Double = 0.0,
    val maximumDiscount: Double? = null,
) {
    /**
     * Each constant carries a value string that is spelled the same as its name.
     */
    enum class SourceType(val value: String) {
        External("External"),
        Online("Online"),
        Partner("Partner"),
    }
}
