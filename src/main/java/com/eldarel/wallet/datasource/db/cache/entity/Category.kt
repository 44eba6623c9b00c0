package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity

/**
 * A catalog category of a program.
 */
@Entity(primaryKeys = ["programId", "id"])
data class Category(
    val programId: String,
    val id: Int,
    val label: String?,
    val name: String?,
    val position: Int,
    val catalogType: String,
    val type: String
)
