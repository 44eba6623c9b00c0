/*
 * Declares the kotlinx.serialization model for a task's detail payload: the task itself, its
 * questions with options and two label sets, its rewards, and the member's mission-task record
 * with submitted answers. Every field except Question.id, Option.id and Option.value has a
 * default, so a payload lacking the other keys still decodes, with nulls or empty lists in their
 * place. @SerialName maps the capitalised keys onto camel-case properties. Timestamps stay raw
 * strings, and nothing here parses them.
 */
package com.eldarel.common.model.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The lists default to emptyList(), so callers can iterate questions or rewards without null
 * checks even when those keys are absent.
 */
@Serializable
data class TaskDetailResponse(
    val description: String? = null,
    val endAt: String? = null,
    val id: Int? = null,
    val imageUrl: String? = null,
    @SerialName("MemberActivityMissionTask")
    val memberActivityMissionTask: MissionTask? = null,
    val name: String? = null,
    val needApproval: Boolean? = null,
    @SerialName("Question")
    val question: List<Question> = emptyList(),
    val rewards: List<Reward> = emptyList(),
    val startAt: String? = null,
    val taskType: String? = null,
    @SerialName("TemplateId")
    val templateId: String? = null
) {
    /**
     * id has no default, so a question object without an id makes decoding fail.
     */
    @Serializable
    data class Question(
        val id: String,
        val isDisabled: Boolean? = null,
        val isReadonly: Boolean? = null,
        val isRequired: Boolean? = null,
        @SerialName("Labels")
        val labels: Labels? = null,
        val name: String? = null,
        @SerialName("Options")
        val options: List<Option> = emptyList(),
        val position: Int? = null,
        val type: String? = null
    ) {
        /**
         * index is the only mutable property, and data-class equality includes it, so two options
         * that differ only in index are not equal.
         */
        @Serializable
        data class Option(
            val id: String,
            val value: String,
            val isDefault: Boolean? = null,
            val position: Int? = null,
            @SerialName("Labels")
            val label: Labels? = null,
            var index: Int? = null
        ) {
            // Returns a copy of this option carrying the given index.
            fun withIndex(index: Int?): Option =
                Option(id, value, isDefault, position, label, index)
        }

        /**
         * En and Id have the same two nullable fields, and either set may be missing, so readers
         * must handle a null Labels, a null set and null strings.
         */
        @Serializable
        data class Labels(
            val en: En? = null,
            val id: Id? = null
        ) {
            @Serializable
            data class En(
                val label: String? = null,
                val placeholder: String? = null
            )

            @Serializable
            data class Id(
                val label: String? = null,
                val placeholder: String? = null
            )
        }
    }

    /**
     * amount decodes as a Double, so a fractional value such as 12.5 keeps its decimals.
     */
    @Serializable
    data class Reward(
        val amount: Double? = null,
        @SerialName("CardProgramId")
        val cardProgramId: Int? = null,
        val createdAt: String? = null,
        val deletedAt: String? = null,
        val id: Int? = null,
        @SerialName("RelationId")
        val relationId: Int? = null,
        val relationType: String? = null,
        val rewardName: String? = null,
        val rewardType: String? = null,
        val rewardValue: String? = null,
        val updatedAt: String? = null
    )

    /**
     * status and reason are plain nullable strings, and no set of allowed values is enforced here.
     */
    @Serializable
    data class MissionTask(
        val status: String? = null,
        val reason: String? = null,
        @SerialName("MemberActivityMissionTaskSubmissions")
        val memberActivityMissionTaskSubmissions: List<MemberActivityMissionTaskSubmission> = emptyList()
    ) {
        /**
         * Each submission holds one answer as a string, together with the question's id, text and
         * type.
         */
        @Serializable
        data class MemberActivityMissionTaskSubmission(
            val answer: String? = null,
            val createdAt: String? = null,
            val deletedAt: String? = null,
            val id: Int? = null,
            @SerialName("MemberActivityMission")
            val memberActivityMission: Int? = null,
            @SerialName("QuestionId")
            val questionId: String? = null,
            val questionText: String? = null,
            val questionType: String? = null,
            val updatedAt: String? = null
        )
    }
}
