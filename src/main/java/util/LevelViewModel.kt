package util

/**
 * An e-voucher's discount on a bill: Minimum(the minimum bill) when the bill is below it, else
 * Maximum(the discount): a percentage of the bill or a fixed amount, capped by the maximum
 * discount when one is set.
 */
object LevelViewModel {

    sealed class Result {
        data class Minimum(val value: Double) : Result()
        data class Maximum(val value: Double) : Result()
    }

    fun calculate(amount: Double, minimum: Double, value: Double, maximum: Double?, isPercentage: Boolean): Result {
        if (amount < minimum) return Result.Minimum(minimum)
        val discount = if (isPercentage) amount * value / 100 else value
        return Result.Maximum(if (maximum != null && maximum > 0) minOf(discount, maximum) else discount)
    }
}
