// Part of the replacement backend (see WalletServer.kt): the points catalog (categories, items),
// orders paid with a card's points (e-voucher items are issued into the wallet), order detail,
// fees and the balances a card can pay with.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A variant of a catalog item: its own stock and how many one order may take; with [minAmount], a
 * custom amount (a donation) of at least that much, which the order gives.
 */
class ItemVariant(val id: Int, val name: String, var stock: Int, val maxBuy: Int? = null, val price: Double? = null, val minAmount: Double? = null)

/** A category is of its items' kind: e-vouchers only make an "e-voucher" category, donations only a "Donation" one. */
fun categoryType(items: List<CatalogItem>) = when {
    items.all { it.type == "egift" } -> "e-voucher"
    items.all { it.type == "donation" } -> "Donation"
    else -> "undefined"
}

/** An item as its catalog lists it; its images are objects of the server's store, under [baseUrl]. */
fun itemJson(item: CatalogItem, variants: List<ItemVariant>, categoryItems: List<CatalogItem>, baseUrl: String) = buildJsonObject {
    put("id", item.id)
    put("name", item.name)
    put("type", item.type)
    put("categoryId", item.category.id)
    put("category", item.category.name)
    put("categoryType", categoryType(categoryItems))
    put("images", JsonArray(item.images.map { JsonPrimitive("${baseUrl}s3/$it") }))
    put("price", item.price)
    put("stock", item.stock)
    put("programId", item.program.id.toString())
    item.description?.let { put("description", it) }
    item.exchange?.let { put("integrationProcess", it.process); put("vendorName", it.vendor) }
    item.providerName?.let { put("providerName", it) }
    put("variants", JsonArray(variants.ifEmpty { listOf(ItemVariant(item.id, item.name, item.stock)) }.map { variant ->
        buildJsonObject {
            put("id", variant.id)
            put("name", variant.name)
            put("price", variant.price ?: item.price)
            put("isStockLimited", true)
            put("stock", variant.stock)
            variant.maxBuy?.let { put("maxBuy", it) }
            variant.minAmount?.let { put("isCustomAmount", true); put("amount", variant.price ?: item.price); put("minAmount", it) }
            item.tnc?.let { put("tnc", it) }
            item.exchange?.let { put("minAmount", it.min); put("maxAmount", it.max); put("conversionRate", it.rate); put("rates", buildJsonObject { (listOf(item.program.pointName) + item.program.otherBalances).forEach { name -> put(name, it.rate) } }) }
        }
    }))
}

fun orderJson(order: Order) = buildJsonObject {
    put("id", order.id.toString())
    put("orderNo", order.orderNo)
    put("transactionId", order.transaction.id.toString())
    put("transactionType", order.transaction.type)
    put("rating", order.transaction.rating)
    put("status", order.status)
    // What the order's payments come to (its points when it books them alone).
    val payments = order.payments.ifEmpty { listOf("point" to -order.transaction.point) }
    put("amount", payments.sumOf { it.second })
    put("createdAt", order.createdAt)
    put("merchantName", order.card.program.name)
    put("sourceName", order.card.number)
    put("items", JsonArray(order.lines.map { line ->
        buildJsonObject {
            put("name", line.item.name)
            put("type", line.item.type)
            put("price", line.price)
            put("amount", line.price * line.quantity)
            put("quantity", line.quantity)
        }
    }))
    put("payments", JsonArray(payments.map { (method, amount) ->
        buildJsonObject {
            put("type", method)
            put("kind", if (method == "point") "point" else "external")
            put("label", if (method == "point") order.balance ?: order.card.program.pointName else method)
            put("amount", amount)
            put("pointName", order.balance ?: order.card.program.pointName)
        }
    }))
    order.paymentUrl?.takeIf { order.status == "pending" }?.let { url -> put("tokenPayment", buildJsonObject { put("redirectUrl", url) }) }
    put("vouchers", JsonArray(order.vouchers.map(::voucherJson)))
    // What the checkout added to the lines and took off them.
    order.shippingFee?.let { put("shippingFee", it); put("shippingMethod", order.shippingMethod) }
    order.fees.takeIf { it > 0 }?.let { put("fee", it) }
    order.discount.takeIf { it > 0 }?.let { put("discount", it) }
}

fun catalogRoutes(server: WalletServer) {
    val store = server.store
    // The catalog asked for: a store's Shop ("buyCatalog") sells that store's items (every shop's
    // without a store); the Redeem catalog holds the items that no shop sells.
    fun itemsOf(call: Call): List<CatalogItem> {
        val shop = call.query["catalogType"] == "buyCatalog"
        val storeId = call.query["storeId"]?.toIntOrNull()
        return store.items.filter { item ->
            call.query["programId"].let { it == null || item.program.id.toString() == it } &&
                if (shop) item.shops.isNotEmpty() && (storeId == null || storeId in item.shops) else item.shops.isEmpty()
        }
    }

    server.route("GET", "{path}/categories", Auth.BEARER) { call ->
        val items = itemsOf(call)
        JsonArray(items.map { it.category }.distinct().mapIndexed { position, category ->
            buildJsonObject {
                put("id", category.id)
                put("name", category.name)
                put("type", categoryType(items.filter { it.category == category }))
                put("position", position)
            }
        } + if (call.query["catalogType"] == "buyCatalog") emptyList() else digitalCategories(store, call.query["programId"], items.map { it.category }.distinct().size))
    }

    server.route("GET", "{path}/items", Auth.BEARER) { call ->
        val name = call.query["name"].orEmpty()
        val min = call.query["minPrice"]?.toDoubleOrNull() ?: 0.0
        val max = call.query["maxPrice"]?.toDoubleOrNull() ?: Double.MAX_VALUE
        val catalog = itemsOf(call)
        var found = catalog.filter { item ->
            item.name.contains(name, ignoreCase = true) && item.price in min..max &&
                call.query["categoryId"]?.toIntOrNull().let { it == null || it == item.category.id }
        }
        when (call.query["sortByPrice"]?.lowercase()) {
            "asc" -> found = found.sortedBy { it.price }
            "desc" -> found = found.sortedByDescending { it.price }
        }
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("perPage", 10).coerceIn(1, 100)
        buildJsonObject {
            put("page", page)
            put("perPage", perPage)
            put("total", found.size)
            put("data", JsonArray(found.drop((page - 1) * perPage).take(perPage).map { item ->
                itemJson(item, store.itemVariants[item.id].orEmpty(), catalog.filter { it.category == item.category }, server.baseUrl)
            }))
        }
    }

    server.route("POST", "{path}/orders", Auth.BEARER) { call ->
        exchangeOrder(server, call)?.let { return@route it }
        // A checkout's order says how it is paid.
        if (call.body.containsKey("payments")) return@route checkoutOrder(server, call)
        val user = call.user
        val card = store.ownCard(user, call.need("cardNumber"))
        val lines = orderLines(store, card, call.body)
        val total = lines.sumOf { it.price * it.quantity }
        val transaction = store.book(card, "redemption", lines.joinToString { it.item.name }, -total)
        val order = Order(store.newId(), user, card, lines, transaction).also { store.orders += it }
        lines.forEach { line ->
            line.takeStock()
            if (line.item.type == "egift") repeat(line.quantity) { order.vouchers += store.issueVoucher(card, line.item.name) }
        }
        store.notify(user, "Order ${order.orderNo}", "Your order of ${lines.joinToString { it.item.name }} is confirmed.", appLink("order/${order.orderNo}"))
        orderJson(order)
    }

    server.route("GET", "{path}/orders/{order_number}", Auth.BEARER) { call ->
        store.orders.firstOrNull { it.orderNo == call.param("order_number") && it.account == call.user }?.let(::orderJson)
            ?: throw ApiError(404, "Order not found", "order_not_found")
    }

    // Paying with points carries no fee of its own; the program's order fees apply to every order,
    // its convenience fees to those an outside method pays.
    server.route("POST", "{path}/fees/get_fees", Auth.BEARER) { call ->
        JsonArray(store.feesOf(call.str("programId")?.toIntOrNull(), call.str("paymentMethod") != "point").map { fee ->
            buildJsonObject {
                put("id", fee.id)
                put("name", fee.name)
                put("amount", fee.amount)
                put("type", fee.type)
            }
        })
    }
}

/** The card's own points pay in the catalog, and at its checkout ("Inventory") the outside methods its program takes. */
fun catalogRedeemInfo(store: Store, call: Call): JsonObject {
    val card = store.ownCard(call.user, call.need("cardId"))
    return buildJsonObject {
        put("redeemable", card.balance > 0)
        put("allowedExternalPayments", JsonArray(store.externalPayments[card.program.id].orEmpty().takeIf { call.str("type") == "Inventory" }.orEmpty().map(::JsonPrimitive)))
    }
}
