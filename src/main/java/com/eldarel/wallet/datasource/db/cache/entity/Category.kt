/*
 * Room row for one catalog category, unique per program id and category id together; type() turns
 * the stored type string into a CategoryType for isType to compare.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import androidx.room.Entity
import com.eldarel.wallet.common.catalog.model.Category.CategoryType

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
) {
    fun id() = id

    fun name() = name

    fun type(): CategoryType = com.eldarel.wallet.common.catalog.model.Category(type)

    /**
     * Compares by equality against a value rebuilt from the string on every call.
     */
    fun isType(categoryType: CategoryType) = type() == categoryType
}
