package app.wallet.serialization

import kotlinx.serialization.json.Json

/**
 * The JSON format of the backend's bodies. Keys the app's models do not declare are skipped.
 */
val jsonFormat = Json {
    ignoreUnknownKeys = true
}
