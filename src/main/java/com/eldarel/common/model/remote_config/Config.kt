package com.eldarel.common.model.remote_config

import kotlinx.serialization.Serializable

/** Remote Config's feature switch. */
@Serializable
data class Config(val featureEnabled: Boolean = false)
