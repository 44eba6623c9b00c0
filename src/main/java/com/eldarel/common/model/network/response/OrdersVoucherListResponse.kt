package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable
import promo.VoucherPromo

/** The user's vouchers that a card's order can use, each with the discount it gives these lines. */
@Serializable
data class OrdersVoucherListResponse(val vouchers: List<VoucherPromo> = emptyList())
