package com.eldarel.common.model.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
data class MissionListResponse(
    val data: List<Data> = emptyList(),
) {
    @Parcelize
    @Serializable
    data class Data(
        val id: Int,
    ) : Parcelable
}
