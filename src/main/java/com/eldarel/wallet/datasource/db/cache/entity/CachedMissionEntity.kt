package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A mission activity the user has opened on a card; the list marks the others as new.
 */
@Entity(tableName = "OpenedMissionAct", primaryKeys = ["cardNumber", "missionId"])
data class CachedMissionEntity(
    val cardNumber: String,
    val missionId: Int,
    @ColumnInfo(name = "updatedAt") val openedAt: Long
)
