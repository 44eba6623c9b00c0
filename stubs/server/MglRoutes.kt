// Part of the replacement backend (see WalletServer.kt): the lead-generation programs whose items the
// owners of a program's active cards share, the shares they made and the leads those brought in.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class LeadProgram(val id: String, val program: Program, val storeName: String, val categories: Map<Int, String>, val items: List<LeadItem>)

class LeadItem(val id: Int, val categoryId: Int, val name: String, val reward: String, val price: Long)

/** A lead a share brought in: pending until the store approves or rejects it. */
class Lead(val id: Int, val accountId: Int, val cardNumber: String, val program: LeadProgram, val customer: String, var status: String, val createdAt: String)

/** The lead-generation programs a card's owner shares for: its program's, while the card is active. */
fun leadProgramsOf(store: Store, card: Card): List<LeadProgram> =
    if (card.ownerId == null || card.status != "active") emptyList() else store.leadPrograms.filter { it.program == card.program }

fun leadGenerationsJson(store: Store, card: Card) = JsonArray(leadProgramsOf(store, card).map {
    buildJsonObject { put("id", it.id); put("name", it.storeName) }
})

fun mglRoutes(server: WalletServer) {
    val store = server.store
    store.programs.first { it.name == "Rewards" }.let { program ->
        store.leadPrograms += LeadProgram("mgl-${store.newId()}", program, "Rewards Property", mapOf(1 to "Houses", 2 to "Apartments"), listOf(
            LeadItem(store.newId(), 1, "Garden House", "Rp 2.000.000 a closing", 45_000_000),
            LeadItem(store.newId(), 1, "Corner House", "Rp 1.500.000 a closing", 38_000_000),
            LeadItem(store.newId(), 2, "City Apartment", "Rp 1.000.000 a closing", 25_000_000),
        ))
    }

    // The caller's own active card with the masked id, and the program it shares for.
    fun Call.card(): Card = store.cardsOf(user).firstOrNull { it.number == param("maskedCardId") }
        ?: throw ApiError(404, "Card not found", "not_found")
    fun Call.leadProgram(): LeadProgram = leadProgramsOf(store, card()).firstOrNull { it.id == param("maskedProgramId") }
        ?: throw ApiError(404, "Lead generation not found", "not_found")
    fun Call.link(p: LeadProgram) = "http://${header("Host")}/leads/${p.id}?ref=${user.id}"

    server.route("GET", "{path}/lead-generations/{maskedCardId}/summaries", Auth.BEARER) { call ->
        val leads = store.leads.filter { it.cardNumber == call.card().number }
        buildJsonObject { putJsonArray("data") {
            listOf("pending", "approved", "rejected").forEach { s -> add(buildJsonObject { put("status", s); put("total", leads.count { it.status == s }) }) }
        } }
    }

    server.route("GET", "{path}/lead-generations/{maskedCardId}/histories", Auth.BEARER) { call ->
        val status = call.query["status"].orEmpty()
        val perPage = call.queryInt("perPage", 10).coerceAtLeast(1)
        val leads = store.leads.filter { it.cardNumber == call.card().number && it.status == status }
        buildJsonObject { put("data", JsonArray(leads.drop((call.queryInt("page", 1) - 1).coerceAtLeast(0) * perPage).take(perPage).map {
            buildJsonObject { put("id", it.id); put("customerName", it.customer); put("storeName", it.program.storeName); put("status", it.status); put("createdAt", it.createdAt) }
        })) }
    }

    server.route("GET", "{path}/lead-generations/{maskedCardId}/{maskedProgramId}", Auth.BEARER) { call ->
        val p = call.leadProgram()
        buildJsonObject { put("data", buildJsonObject {
            put("storeName", p.storeName)
            put("sellerName", call.user.name)
            put("shareLink", call.link(p))
            put("categories", JsonArray(p.categories.map { (id, title) -> buildJsonObject { put("id", id); put("title", title) } }))
        }) }
    }

    // The program's items of a category, or of all categories by name, a page at a time.
    server.route("GET", "{path}/lead-generations/{maskedCardId}/{maskedProgramId}/items", Auth.BEARER) { call ->
        val category = call.query["categoryId"]?.toIntOrNull()
        val keyword = call.query["keyword"].orEmpty()
        val perPage = call.queryInt("perPage", 10).coerceAtLeast(1)
        val items = call.leadProgram().items.filter { (category == null || it.categoryId == category) && it.name.contains(keyword, ignoreCase = true) }
        buildJsonObject { put("data", JsonArray(items.drop((call.queryInt("page", 1) - 1).coerceAtLeast(0) * perPage).take(perPage).map {
            buildJsonObject { put("id", it.id); put("name", it.name); put("reward", it.reward); put("price", it.price) }
        })) }
    }

    server.route("POST", "{path}/lead-generations/{maskedCardId}/{maskedProgramId}", Auth.BEARER) { call ->
        val p = call.leadProgram()
        store.leadShares += call.need("platform") to call.link(p)
        buildJsonObject { put("data", buildJsonObject { put("link", call.link(p)) }) }
    }
}
