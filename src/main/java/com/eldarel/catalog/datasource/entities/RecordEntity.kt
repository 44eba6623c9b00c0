package com.eldarel.catalog.datasource.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A record kept by the catalog database's RecordDao, looked up by its id.
 */
@Entity
data class RecordEntity(
    @PrimaryKey val id: Int
)
