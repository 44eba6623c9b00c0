package json

import kotlinx.serialization.json.Json

/**
 * Indented JSON, used for values the app keeps in its preferences.
 */
val prettyJson = Json {
    prettyPrint = true
    ignoreUnknownKeys = true
}
