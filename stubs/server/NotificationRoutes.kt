// Part of the replacement backend (see WalletServer.kt): the notification inbox and the
// notification preferences of NotificationPrefService.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

private val FREQUENCIES = setOf("UNSUBSCRIBE", "MAX_1_PER_WEEK", "MAX_1_PER_DAY", "DEFAULT")
private val CHANNELS = listOf("email", "push", "sms")
/** The inbox row shows the date as it comes, and the app's cache sorts the rows by it: sortable and readable. */
private val INBOX_DATE = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(java.time.ZoneOffset.UTC)

/** A link in the form the app's DeeplinkParser takes: its deeplink_schema, then e.g. card/<number>/<wallet id>. */
fun appLink(path: String) = "walletapp://links.example/$path"

fun notificationJson(n: Notification) = buildJsonObject {
    put("id", n.id)
    put("title", n.title)
    put("description", n.body)
    put("cta", n.link)
    put("date", INBOX_DATE.format(n.createdAt))
    put("isReadStatus", n.read)
}

fun notificationRoutes(server: WalletServer) {
    val store = server.store
    fun inbox(call: Call) = store.notifications.filter { it.accountId == call.user.id }.sortedByDescending { it.id }

    server.route("GET", "{path}/notification/history", Auth.BEARER) { call ->
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("perPage", 10).coerceIn(1, 100)
        val all = inbox(call)
        buildJsonObject {
            put("page", page)
            put("perPage", perPage)
            put("total", all.size)
            put("data", JsonArray(all.drop((page - 1) * perPage).take(perPage).map(::notificationJson)))
        }
    }

    server.route("GET", "{path}/notification/unread", Auth.BEARER) { call ->
        buildJsonObject { put("count", inbox(call).count { !it.read }) }
    }

    server.route("PATCH", "{path}/notification/read/all", Auth.BEARER) { call ->
        inbox(call).forEach { it.read = true }
        buildJsonObject { put("success", true) }
    }

    server.route("PATCH", "{path}/notification/read/{id}", Auth.BEARER) { call ->
        val notification = inbox(call).firstOrNull { it.id.toString() == call.param("id") }
            ?: throw ApiError(404, "Notification not found", "not_found")
        notification.read = true
        notificationJson(notification)
    }

    // NotificationPrefService: one set of preferences per id, behind the app's basic credential.
    fun prefs(call: Call): MutableMap<String, String> {
        val id = call.param("id").toIntOrNull() ?: throw ApiError(400, "Invalid preference id", "bad_request")
        return store.notificationPrefs.getOrPut(id) { CHANNELS.associateWith { "DEFAULT" }.toMutableMap() }
    }

    fun prefsJson(prefs: Map<String, String>) = buildJsonObject {
        CHANNELS.forEach { channel ->
            putJsonObject(channel) { putJsonObject("campaign") { put("frequency", prefs[channel]) } }
        }
    }

    server.route("GET", "v1/notification_preferences/{id}", Auth.BASIC) { prefsJson(prefs(it)) }

    server.route("PUT", "v1/notification_preferences/{id}", Auth.BASIC) { call ->
        val prefs = prefs(call)
        val changes = CHANNELS.mapNotNull { channel -> call.str(channel)?.let { channel to it } }
        changes.firstOrNull { it.second !in FREQUENCIES }?.let {
            throw ApiError(400, "Unknown frequency for ${it.first}: ${it.second}", "validation_error")
        }
        prefs.putAll(changes)
        prefsJson(prefs)
    }
}
