/*
 * Parcelable, serializable result that holds only a required integer id.
 */
package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ClaimGarmeVioResponse(
    val id: Int,
) : Parcelable
