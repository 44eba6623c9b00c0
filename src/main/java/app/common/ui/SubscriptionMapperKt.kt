/*
 * Maps the two response subscription types onto one SubscriptionProgram. The arguments are
 * positional, so their order must match the constructor's parameter order.
 */
package app.common.ui

import com.eldarel.common.model.app.SubscriptionProgram
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse

fun CardDetailResponse.CardSubscription.SubscriptionProgram.toSubscriptionProgram(): SubscriptionProgram {
    return SubscriptionProgram(tierId, subscriptionId, segmentId, id, name, status)
}

fun OpenMembershipDetailResponse.Subscription.toSubscriptionProgram(): SubscriptionProgram {
    return SubscriptionProgram(tierId, subscriptionId, segmentId, id, name, status)
}
