package com.eldarel.common.model.network.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
class OrderPerkRequest {
    @Parcelize
    @Serializable
    data class SurveyAnswers(
        val surveyId: Int,
        val questionId: Int,
        val answers: List<String>,
    ) : Parcelable
}
