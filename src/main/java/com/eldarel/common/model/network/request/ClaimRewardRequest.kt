/*
 * Carries the list of reward ids that are claimed together in one call.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
class ClaimRewardRequest(val rewardIds: List<Int>)
