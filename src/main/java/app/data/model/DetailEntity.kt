package app.data.model

import androidx.room.Entity

/**
 * A stored product detail (DetailDao), keyed by both its code and its type.
 */
@Entity(primaryKeys = ["code", "type"])
data class DetailEntity(
    val code: String,
    val type: Int
)
