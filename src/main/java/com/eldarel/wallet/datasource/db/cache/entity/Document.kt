package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved payment document (DocumentDao, PaymentDao).
 */
@Entity
data class Document(
    @PrimaryKey val id: Long,
    val type: String?,
    val createdAt: String?,
    val isDeleted: Boolean?
)
