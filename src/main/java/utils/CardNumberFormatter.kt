package utils

/** A card number as printed: its digits in groups. */
object CardNumberFormatter {
    /** The number in groups of size, split by spaces ("2977 0000 0001"). */
    fun format(size: Int, number: String?): String = number.orEmpty().chunked(size).joinToString(" ")
}
