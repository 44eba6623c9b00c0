/*
 * Body with a required card id and an optional name. The mutable program and customerForm are set
 * after construction.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

@Serializable
data class CreateCardRequest(
    val cardId: String,
    val name: String? = null,
) {
    var program: String? = null
    var customerForm: CustomerFormRequest? = null
}
