/*
 * Decodes the list of open-membership rows; rows defaults to empty.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

@Serializable
data class OpenMembershipListResponse(
    val rows: List<Row> = emptyList(),
) {
    /**
     * Only id is required. categoryId defaults to 0 and categoryName to an empty string, so a row
     * without a category decodes with those values rather than null. registered and distance stay
     * nullable, so an unknown registration state or a missing distance remains null.
     */
    @Serializable
    data class Row(
        val id: Int,
        val categoryId: Int = 0,
        val categoryName: String = "",
        val iconUrl: String? = null,
        val isLocked: Boolean = false,
        val isSubscription: Boolean = false,
        val merchantName: String? = null,
        val programId: String? = null,
        val programName: String? = null,
        val subscriptionPriceTag: String? = null,
        val customerBenefit: String? = null,
        val registered: Boolean? = null,
        val distance: Double? = null,
        val createdAt: String? = null,
        val updatedAt: String? = null,
    )
}
