package json

import app.wallet.serialization.jsonFormat
import kotlinx.serialization.json.Json

/** The backend's JSON format for code that builds request bodies by hand. */
object JsonProvider {
    fun get(): Json = jsonFormat
}
