/*
 * Serializable request body that carries a mission id and a task id, plus the answers given to
 * that task's questions.
 */
package com.eldarel.common.model.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Submissions defaults to an empty list, so a request can be built from the two ids alone.
 */
@Serializable
data class SubmitTaskRequest(
    val memberActivityMissionId: Int,
    val taskId: Int,
    @SerialName("Submissions")
    val submissions: List<Submission> = listOf()
) {
    /**
     * Only Submissions and QuestionId get explicit serial names; every other property is
     * serialized under its Kotlin name.
     */
    @Serializable
    data class Submission(
        val answer: String,
        @SerialName("QuestionId")
        val questionId: String,
        val questionText: String,
        val questionType: String
    )
}
