package model

/**
 * A birthday as day (1-31), month (1-12) and year.
 */
class BirthdayData(private val day: Int, private val month: Int, private val year: Int) {
    fun day(): Int = day
    fun month(): Int = month
    fun year(): Int = year
}
