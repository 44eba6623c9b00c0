/*
 * Adds two nullable doubles, counting null as zero: null + 3.0 = 3.0.
 */
package app.checkout2

internal object DoubleSumFunction : Function2<Double?, Double?, Double> {
    override fun invoke(p1: Double?, p2: Double?): Double {
        return (p1 ?: 0.0) + (p2 ?: 0.0)
    }
}
