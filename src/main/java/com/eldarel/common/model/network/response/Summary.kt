package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/** A franchisee's sales so far. */
@Serializable
class Summary(val totalSales: Int = 0, val totalShares: Int = 0)
