package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity

/**
 * A referral program's counters for one card program.
 */
@Entity(primaryKeys = ["programId", "cardProgramId"])
data class ReferralCount(
    val programId: String,
    val cardProgramId: Int,
    val failed: Int,
    val pending: Int,
    val purchase: Int,
    val register: Int
)
