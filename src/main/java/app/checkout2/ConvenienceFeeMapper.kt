/*
 * Turns the state of a fee request into the total convenience fee, which can be shown or summed
 * further.
 */
package app.checkout2

import androidx.arch.core.util.Function
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.FeesResponse

/**
 * Sums the convenience fees of a successful fees response; null for any other state.
 */
class ConvenienceFeeMapper : Function<Resource<List<FeesResponse>>?, Double?> {
    override fun apply(input: Resource<List<FeesResponse>>?): Double? {
        return if (input is Resource.ResourceSuccess) {
            // An empty success list gives 0.0, not null.
            var sum = 0.0
            for (item in input.data) {
                // Only items whose type is exactly "convenience" count. For example, fees
                // convenience 2.5, service 1.0 and convenience null sum to 2.5.
                val amount = if (!item.type.isNullOrBlank() && item.type == "convenience") {
                    item.amount
                } else {
                    null
                }
                // A missing amount on a matching item adds nothing.
                sum += amount ?: 0.0
            }
            sum
        } else {
            null
        }
    }
}
