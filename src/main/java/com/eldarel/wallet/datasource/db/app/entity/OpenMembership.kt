package com.eldarel.wallet.datasource.db.app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached row of the open-membership list; index keeps the server's order.
 */
@Entity
data class OpenMembership(
    @PrimaryKey val id: Int,
    val countryCode: String?,
    val categoryId: Int,
    val categoryName: String,
    val iconUrl: String?,
    val isLocked: Boolean,
    val isSubscription: Boolean,
    val merchantName: String?,
    val programId: String?,
    val programName: String?,
    val subscriptionPriceTag: String?,
    val updatedAt: String?,
    val createdAt: String?,
    val registered: Boolean?,
    val index: Int,
    val customerBenefit: String?,
    val distance: Double?
)
