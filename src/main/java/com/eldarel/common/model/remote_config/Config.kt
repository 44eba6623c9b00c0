package com.eldarel.common.model.remote_config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Remote Config's feature switch. */
@Serializable
data class Config(@SerialName("feature_enabled") val featureEnabled: Boolean = false)
