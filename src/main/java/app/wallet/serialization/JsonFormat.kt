package app.wallet.serialization

import kotlinx.serialization.json.Json

/**
 * The JSON format of the backend's bodies. Keys the app's models do not declare are skipped, and
 * a null or unknown value for a property with a default takes the default.
 */
val jsonFormat = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}
