package com.eldarel.common.model.network.response

import kotlinx.serialization.Serializable

/**
 * One field of a registration form. order and index are given by the app when it sorts the fields
 * and options.
 */
@Serializable
data class RegistrationForm(
    val id: String,
    val name: String,
    val type: String? = null,
    val position: Int? = null,
    val order: Int? = null,
    val isRequired: Boolean = false,
    val isReadOnly: Boolean = false,
    val isDisabled: Boolean = false,
    val labels: Labels? = null,
    val options: List<Option>? = null,
) {
    @Serializable
    data class Labels(
        val id: Label? = null,
        val en: Label? = null,
    ) {
        @Serializable
        data class Label(
            val label: String? = null,
            val placeholder: String? = null,
        )
    }

    @Serializable
    data class Option(
        val id: String,
        val value: String,
        val isDefault: Boolean? = null,
        val order: Int? = null,
        val index: Int? = null,
        val labels: Labels? = null,
    )
}
