/*
 * Parcelable, serializable customer form with fixed profile fields plus formData key/value
 * entries, each defaulting to null. Because identity_number has no serial name of its own, it is
 * written under that exact snake-case key.
 */
package com.eldarel.common.model.network.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class CustomerFormRequest(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val birthday: String? = null,
    val sex: String? = null,
    val city: String? = null,
    val formData: List<ValueCustomerData>? = null,
    val identity_number: String? = null,
    val program: String? = null,
) : Parcelable {
    /**
     * One extra form entry: the key is required, but the value may be null.
     */
    @Parcelize
    @Serializable
    data class ValueCustomerData(
        val key: String,
        val value: String?,
    ) : Parcelable
}
