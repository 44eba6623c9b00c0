package rating

/**
 * The home screen's resume counts at which the rate-app prompt shows; the last one ends the count.
 */
object RateThresholds {
    val counts = listOf(5, 20)
}
