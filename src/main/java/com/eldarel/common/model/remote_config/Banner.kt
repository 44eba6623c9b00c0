package com.eldarel.common.model.remote_config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A banner from Remote Config, shown on the screen its type names.
 */
@Serializable
data class Banner(
    val id: String = "",
    val type: Type = Type.General,
    val title: String? = null,
    @SerialName("button_text") val buttonText: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
) {
    @Serializable
    enum class Type {
        @SerialName("general") General,
        @SerialName("login") Login,
    }
}
