// Part of the replacement backend (see WalletServer.kt): the franchises (ambassador programs) whose
// items the owners of a program's active cards sell, their item lists, share links and share tracking.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** A franchise of a program; stock null is unlimited. */
class Ambassador(val id: Int, val program: Program, val name: String, val items: List<AmbassadorItem>)

/** An item of a franchise; its images are keys of the server's object store. */
class AmbassadorItem(
    val id: Int, val name: String, val price: Double, val salePrice: Double?, val reward: String?, val friendReward: String?,
    val description: String?, val tnc: String?, var stock: Int?, val isOnline: Boolean = true, val images: List<String> = emptyList(),
)

/**
 * A share a member made of a franchise (item null) or of one of its items, the platforms it went to
 * and the sales its link brought.
 */
class AmbassadorShare(val accountId: Int, val ambassador: Ambassador, val item: AmbassadorItem?, val link: String) {
    val platforms = mutableListOf<String>()
    var sales = 0
}

/** A plain one-colour PNG: the photo of a seeded item. */
private fun photo(rgb: Int): ByteArray = java.io.ByteArrayOutputStream().also {
    val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, rgb)
    javax.imageio.ImageIO.write(image, "png", it)
}.toByteArray()

/** The franchises a card's owner may sell for: its program's, while the card is active. */
fun ambassadorsOf(store: Store, card: Card): List<Ambassador> =
    if (card.ownerId == null || card.status != "active") emptyList() else store.ambassadors.filter { it.program == card.program }

fun ambassadorsJson(store: Store, card: Card) = JsonArray(ambassadorsOf(store, card).map {
    buildJsonObject { put("id", it.id); put("name", it.name) }
})

fun franchiseeRoutes(server: WalletServer) {
    val store = server.store
    store.programs.first { it.name == "Rewards" }.let { program ->
        store.objects["franchise/tumbler-front.png"] = photo(0x1E88E5)
        store.objects["franchise/tumbler-side.png"] = photo(0x43A047)
        store.ambassadors += Ambassador(store.newId(), program, "Rewards Home Shop", listOf(
            AmbassadorItem(store.newId(), "Tumbler", 150_000.0, 120_000.0, "Commission 10%", "Free tote bag",
                "<p>Keeps drinks hot for 6 hours.</p>", "<p>Delivered within 3 days.</p>", 12,
                images = listOf("franchise/tumbler-front.png", "franchise/tumbler-side.png")),
            AmbassadorItem(store.newId(), "Coffee beans 1kg", 200_000.0, null, "Commission 5%", null, null, null, null),
            AmbassadorItem(store.newId(), "Espresso machine", 3_500_000.0, null, "Commission 8%", null, null, null, 0),
        ))
    }

    // The franchise, if a card of the caller sells for it.
    fun Call.ambassador(): Ambassador {
        val ambassador = store.ambassadors.firstOrNull { it.id.toString() == param("id") }
            ?: throw ApiError(404, "Franchise not found", "not_found")
        if (store.cardsOf(user).none { ambassador in ambassadorsOf(store, it) })
            throw ApiError(403, "You don't sell for this franchise", "forbidden")
        return ambassador
    }

    fun Call.imageUrl(key: String) = "http://${header("Host")}/s3/$key"

    fun Call.share(ambassador: Ambassador, item: AmbassadorItem?): JsonElement {
        if (item != null && item.stock == 0) throw ApiError(400, "${item.name} is sold out", "sold_out")
        val link = "http://${header("Host")}/franchise/${ambassador.id}" + (item?.let { "/items/${it.id}" } ?: "") + "?ref=${user.id}"
        store.ambassadorShares += AmbassadorShare(user.id, ambassador, item, link)
        return buildJsonObject {
            put("message", item?.let { "Get ${it.name} at ${ambassador.name}" } ?: "Shop at ${ambassador.name}")
            put("link", link)
            put("imageUrl", item?.images?.firstOrNull()?.let { imageUrl(it) })
        }
    }

    server.route("GET", "{path}/ambassadors/{id}", Auth.BEARER) { call ->
        val ambassador = call.ambassador()
        val shares = store.ambassadorShares.filter { it.accountId == call.user.id && it.ambassador == ambassador }
        buildJsonObject { putJsonObject("summary") { put("totalSales", shares.sumOf { it.sales }); put("totalShares", shares.size) } }
    }

    // The franchise's items by name, price range and price order, a page at a time.
    server.route("GET", "{path}/ambassadors/{id}/items", Auth.BEARER) { call ->
        val name = call.query["name"].orEmpty()
        val min = call.query["minPrice"]?.toDoubleOrNull() ?: 0.0
        val max = call.query["maxPrice"]?.toDoubleOrNull() ?: Double.MAX_VALUE
        val perPage = call.queryInt("per_page", 15).coerceAtLeast(1)
        var items = call.ambassador().items.filter { it.name.contains(name, ignoreCase = true) && (it.salePrice ?: it.price) in min..max }
        when (call.query["sortByPrice"]) {
            "ASC" -> items = items.sortedBy { it.salePrice ?: it.price }
            "DESC" -> items = items.sortedByDescending { it.salePrice ?: it.price }
        }
        JsonArray(items.drop((call.queryInt("page", 1) - 1).coerceAtLeast(0) * perPage).take(perPage).map { item ->
            buildJsonObject {
                put("id", item.id)
                put("name", item.name)
                put("images", JsonArray(item.images.map { JsonPrimitive(call.imageUrl(it)) }))
                put("price", item.price)
                put("salePrice", item.salePrice)
                put("reward", item.reward)
                put("friendReward", item.friendReward)
                put("description", item.description)
                put("tnc", item.tnc)
                put("stock", item.stock)
                put("isOnline", item.isOnline)
            }
        })
    }

    server.route("POST", "{path}/ambassadors/share_tracker", Auth.BEARER) { call ->
        val url = call.need("shareUrl")
        val share = store.ambassadorShares.lastOrNull { it.accountId == call.user.id && it.link == url }
            ?: throw ApiError(400, "This link was not shared from your account", "unknown_link")
        share.platforms += call.need("platform")
        JsonObject(emptyMap())
    }

    server.route("POST", "{path}/ambassadors/{id}", Auth.BEARER) { call -> call.share(call.ambassador(), null) }

    server.route("POST", "{path}/ambassadors/{id}/items/{itemId}", Auth.BEARER) { call ->
        val ambassador = call.ambassador()
        call.share(ambassador, ambassador.items.firstOrNull { it.id.toString() == call.param("itemId") }
            ?: throw ApiError(404, "Item not found", "not_found"))
    }
}
