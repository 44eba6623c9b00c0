/*
 * Holds a price range and a sort choice; the sort maps to an ordering keyword, or to null for
 * Recommended.
 */
package filter

data class SortFilter(
    val minimumPrice: Long,
    val maximumPrice: Long,
    val sort: Sort
) {
    val sortDirection: String? = when (sort) {
        Sort.HighestPrice -> "DESC"
        Sort.LowestPrice -> "ASC"
        Sort.Recommended -> null
    }

    /**
     * Data-class equality covers only the three constructor values, so sortDirection never affects
     * this check.
     */
    val isDefault: Boolean
        get() = this == DEFAULT

    enum class Sort {
        Recommended, LowestPrice, HighestPrice
    }

    companion object {
        private val DEFAULT = SortFilter(0, 50_000_000, Sort.Recommended)

        val default
            get() = DEFAULT
    }
}
