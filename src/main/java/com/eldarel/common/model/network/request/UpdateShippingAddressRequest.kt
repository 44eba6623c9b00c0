package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/**
 * The fields of a saved address to change; a null field is left as it is.
 */
@Serializable
class UpdateShippingAddressRequest(
    val defaultAddress: Boolean? = null
)
