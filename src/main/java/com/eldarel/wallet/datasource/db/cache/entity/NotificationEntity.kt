package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached row of the notification inbox, in the Notification table.
 */
@Entity(tableName = "Notification")
data class NotificationEntity(
    @PrimaryKey val id: String,
    val title: String?,
    @ColumnInfo(name = "body") val description: String?,
    @ColumnInfo(name = "iconUrl") val icon: String?,
    val brand: String?,
    val fallbackUrl: String?,
    @ColumnInfo(name = "contentUrl") val cta: String?,
    val userId: Int,
    val isRead: Boolean,
    val updatedAt: String?,
    @ColumnInfo(name = "createdAt") val date: String?,
    val page: Int
)
