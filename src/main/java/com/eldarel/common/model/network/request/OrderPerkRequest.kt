package com.eldarel.common.model.network.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** Takes a perk for a card, with the answers to its survey or share, if it asks for any. */
@Serializable
data class OrderPerkRequest(
    val perkId: Int? = null,
    val cardId: Int? = null,
    val surveyAnswers: List<SurveyAnswers> = emptyList(),
) {
    /** The answer (rawAnswer) to one question (id) of a survey. */
    @Parcelize
    @Serializable
    data class SurveyAnswers(
        val surveyId: Int = 0,
        val id: Int = 0,
        val rawAnswer: List<String> = emptyList(),
        val question: String? = null,
    ) : Parcelable
}
