/*
 * Carries a list of wallet ids, as longs, that are deleted together in one call.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class DeleteBulkRequest(
    val walletIds: List<Long>,
)
