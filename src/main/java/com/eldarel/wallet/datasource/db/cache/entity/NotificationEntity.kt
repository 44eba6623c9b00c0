package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached row of the notification list (CardPagingDao).
 */
@Entity
data class NotificationEntity(
    @PrimaryKey val id: String,
    val number: String?
)
