package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A payment made with a card for a document (PaymentDao).
 */
@Entity
data class Payment(
    @PrimaryKey val id: Long,
    val cardNo: String?,
    val documentId: Long?
)
