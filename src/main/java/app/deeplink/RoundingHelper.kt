/*
 * Snaps doubles to multiples of a step, and finds a factor that makes a decimal whole.
 */
package app.deeplink

import kotlin.math.floor

object RoundingHelper {
    fun roundUpTo(value: Double, to: Double): Double {
        val remainder = value % to
        return if (remainder == 0.0) {
            value
        } else {
            value + (to - remainder)
        }
    }

    fun roundDownTo(value: Double, to: Double): Double {
        return floor(value / to) * to
    }

    fun findIntegralMultiple(value: Double, base: Double = 10.0): Pair<Double, Double> {
        return if (floor(value) == value) {
            value to 1.0
        } else {
            val multiplied = value * base
            if (floor(multiplied) == multiplied) {
                multiplied to base
            } else {
                // The factor grows by 10 on each attempt (10, 20, 30), not by powers of ten: 0.25
                // fails at 10 (2.5) and returns 5.0 paired with 20.0.
                findIntegralMultiple(value, base + 10)
            }
        }
    }
}
