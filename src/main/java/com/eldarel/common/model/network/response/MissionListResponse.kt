package com.eldarel.common.model.network.response

import android.os.Parcelable
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
data class MissionListResponse(
    val data: List<Data> = emptyList(),
) {
    /** A target mission of a period: what has been achieved of its target, in its unit. */
    @Parcelize
    @Serializable
    data class Data(
        val id: Int,
        val title: String? = null,
        val achieved: Double = 0.0,
        val target: Double = 0.0,
        val unit: String? = null,
        val progress: Double = 0.0,
        val cycle: Cycle? = null,
        val period: String? = null,
    ) : Parcelable
}
