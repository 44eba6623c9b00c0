package app.data.model

import androidx.room.Entity

/**
 * One stored page of a card's featured product list (ListingDao), keyed by the card, the sort, and
 * the page and its size; limit is the list's limit it was fetched with.
 */
@Entity(primaryKeys = ["cardId", "sort", "page", "size"])
data class UserCard(
    val cardId: String,
    val sort: String,
    val limit: Int?,
    val page: Int,
    val size: Int
)
