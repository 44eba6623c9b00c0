// Part of the replacement backend (see WalletServer.kt): the catalog checkout's shipping methods
// and fees, by the cities a method reaches and the lines it carries; the user's order vouchers with
// their minimum spend; checkout orders and the outside payment's page.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A shipping method: the cities (region ids) it reaches, its fee (base, plus each item) and its estimate. */
class ShippingRate(
    val id: Int, val type: String, val carrier: String, val label: String, val baseFee: Double, val itemFee: Double,
    val cities: Set<Int>, val hours: Int? = null, val daysFrom: Int? = null, val daysTo: Int? = null,
) {
    fun fee(quantity: Int) = baseFee + itemFee * quantity
}

/** A fee on a program's orders: a fixed amount, or ("percent") a share of the lines' total, billed in the currency's [decimals] (half up). */
class OrderFee(val id: Int, val name: String, val amount: Double, val type: String = "fixed") {
    fun charge(subtotal: Double, decimals: Int) =
        if (type == "percent") java.math.BigDecimal.valueOf(subtotal * amount / 100).setScale(decimals, java.math.RoundingMode.HALF_UP).toDouble() else amount
}

/** A program's order fees; one typed "convenience" only when an outside method pays. */
fun Store.feesOf(programId: Int?, outside: Boolean) = orderFees[programId].orEmpty().filter { it.type != "convenience" || outside }

/**
 * A checkout's lines as the app sends them: each item of the card's program and how many, priced at
 * its variant, a data item's package, or the amount given for a custom-amount variant (at least its minimum).
 * A line past its item's or variant's stock, or its variant's buy limit, is refused unless [priceOnly].
 */
fun orderLines(store: Store, card: Card, body: JsonObject, priceOnly: Boolean = false): List<OrderLine> =
    (body["items"] as? JsonArray)?.map { element ->
        val line = element.jsonObject
        val id = line["id"]?.jsonPrimitive?.content
        val item = store.items.firstOrNull { it.id.toString() == id && it.program == card.program }
            ?: throw ApiError(404, "Item $id not found", "item_not_found")
        val quantity = line["quantity"]?.jsonPrimitive?.content?.toIntOrNull() ?: 1
        if (quantity < 1) throw ApiError(400, "Quantity must be at least 1", "validation_error")
        if (!priceOnly && quantity > item.stock) throw ApiError(400, "Only ${item.stock} left of ${item.name}", "out_of_stock")
        val variantId = line["variantId"]?.jsonPrimitive?.content
        val variant = store.itemVariants[item.id].orEmpty().firstOrNull { it.id.toString() == variantId }
        if (!priceOnly && variant != null && quantity > variant.stock) throw ApiError(400, "Only ${variant.stock} left of ${item.name} ${variant.name}", "out_of_stock")
        if (!priceOnly && variant?.maxBuy != null && quantity > variant.maxBuy) throw ApiError(400, "One order takes at most ${variant.maxBuy} of ${item.name} ${variant.name}", "max_buy_exceeded")
        val dataPackage = store.dataPackages.firstOrNull { item.type == "data" && it.id.toString() == variantId }
        val price = variant?.minAmount?.let { min ->
            line["amount"]?.jsonPrimitive?.content?.toDoubleOrNull()?.takeIf { it >= min } ?: throw ApiError(400, "The least you can give is $min", "below_minimum")
        }
        OrderLine(item, quantity, price ?: variant?.price ?: dataPackage?.price ?: item.price, variant)
    }?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "items is required", "validation_error")

fun checkoutRoutes(server: WalletServer) {
    val store = server.store

    // The methods that reach the city, priced for the lines (their stock is the order's to refuse).
    server.route("POST", "{path}/shipping/{city_id}", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.need("cardNumber"))
        val quantity = orderLines(store, card, call.body, priceOnly = true).sumOf { it.quantity }
        val city = call.param("city_id").toIntOrNull()
        val rates = store.shippingRates.filter { city in it.cities }
        if (rates.isEmpty()) throw ApiError(400, "We don't ship to this city yet", "city_not_found")
        buildJsonObject {
            put("methods", JsonArray(rates.map { rate ->
                buildJsonObject {
                    put("id", rate.id)
                    put("type", rate.type)
                    put("carrier", rate.carrier)
                    put("label", rate.label)
                    put("fee", rate.fee(quantity))
                    rate.hours?.let { put("hours", it) }
                    rate.daysFrom?.let { put("daysFrom", it) }
                    rate.daysTo?.let { put("daysTo", it) }
                }
            }))
        }
    }

    // The user's vouchers for the card's order of these lines, by the keyword; each with its discount.
    server.route("POST", "{path}/orders/vouchers/list", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.need("cardNumber"))
        val subtotal = orderLines(store, card, call.body, priceOnly = true).sumOf { it.price * it.quantity }
        val keyword = call.str("keyword").orEmpty()
        buildJsonObject {
            put("vouchers", JsonArray(store.orderVouchers.filter { it.program == card.program && it.left(call.user) > 0 && it.title.contains(keyword, true) }
                .map { orderVoucherJson(it, call.user, subtotal) }))
        }
    }

    // The one address the card's orders ship to, if its program has one.
    server.route("GET", "{path}/address/fixed-address/{cardNumber}", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("cardNumber"))
        store.fixedAddresses[card.program.id] ?: throw ApiError(404, "This card ships to your own addresses", "not_found")
    }

    // Whether the card's orders take vouchers, and how many the user holds.
    server.route("POST", "{path}/orders/vouchers/check", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.need("cardNumber"))
        val held = store.orderVouchers.filter { it.program == card.program }
        buildJsonObject {
            put("allowed", held.isNotEmpty())
            put("available", held.sumOf { it.left(call.user) })
        }
    }
}

/**
 * A checkout's order. It bills the lines, the shipping to the user's address by a method that
 * reaches its city, and the program's fees; the payments must cover the bill. The points part is
 * debited now (refused when the balance is short); an outside method's part stays pending until its
 * payment page (served here, under pay/) is paid, and only then is the order complete.
 */
fun checkoutOrder(server: WalletServer, call: Call): JsonObject {
    val store = server.store
    val user = call.user
    val card = store.ownCard(user, call.need("cardNumber"))
    val lines = orderLines(store, card, call.body)
    val subtotal = lines.sumOf { it.price * it.quantity }
    var shipping: ShippingRate? = null
    if (lines.any { it.item.type == "item" }) {
        val fixed = store.fixedAddresses[card.program.id]
        if (fixed != null && (call.str("recipientName").isNullOrBlank() || call.str("recipientPhone").isNullOrBlank())) {
            throw ApiError(400, "Name who receives the order, and their phone", "recipient_required")
        }
        val address = fixed ?: call.str("addressId")?.toIntOrNull()?.let { store.addresses[it] }?.takeIf { it.first == user.id }?.second
            ?: throw ApiError(400, "Choose where to ship the order", "address_required")
        val city = address["cityId"]?.jsonPrimitive?.content?.toIntOrNull()
        shipping = store.shippingRates.firstOrNull { it.id.toString() == call.str("shippingMethodId") && city in it.cities }
            ?: throw ApiError(400, "Choose a shipping method that reaches the address", "shipping_required")
    }
    val shippingFee = shipping?.fee(lines.sumOf { it.quantity })
    if (lines.any { it.item.type in listOf("pulsa", "data", "pln", "ewallet") } && call.str("recipientPhone").isNullOrBlank()) {
        throw ApiError(400, "Give the number the top-up goes to", "number_required")
    }
    checkAnswers(store, card, call.body)
    val voucher = call.str("voucherId")?.let { id ->
        store.orderVouchers.firstOrNull { it.id.toString() == id && it.program == card.program && it.left(user) > 0 }
            ?: throw ApiError(400, "This voucher can't be used", "voucher_invalid")
    }
    if (voucher != null && subtotal < voucher.minSpend) throw ApiError(400, "This voucher needs an order of at least ${voucher.minSpend}", "voucher_min_spend")
    val discount = voucher?.discount(subtotal) ?: 0.0
    val payments = (call.body["payments"] as? JsonArray).orEmpty().map { element ->
        val payment = element.jsonObject
        val method = payment["method"]?.jsonPrimitive?.content ?: throw ApiError(400, "A payment needs its method", "validation_error")
        val amount = payment["amount"]?.jsonPrimitive?.content?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: throw ApiError(400, "A payment's amount must be more than 0", "validation_error")
        if (method != "point" && method !in store.externalPayments[card.program.id].orEmpty()) {
            throw ApiError(400, "$method is not accepted for this card", "payment_not_allowed")
        }
        method to amount
    }
    val fees = store.feesOf(card.program.id, payments.any { (method) -> method != "point" }).sumOf { it.charge(subtotal, store.currencyDecimal) }
    val bill = subtotal + (shippingFee ?: 0.0) + fees - discount
    if (kotlin.math.abs(payments.sumOf { it.second } - bill) > 0.005) throw ApiError(400, "The payments don't cover the bill of $bill", "payment_mismatch")
    val points = payments.filter { it.first == "point" }.sumOf { it.second }
    val transaction = store.book(card, "redemption", lines.joinToString { it.item.name }, -points)
    val order = Order(store.newId(), user, card, lines, transaction).also { store.orders += it }
    order.payments += payments
    order.recipientPhone = call.str("recipientPhone")
    order.shippingFee = shippingFee
    order.shippingMethod = shipping?.label
    order.fees = fees
    order.discount = discount
    voucher?.let { it.used[user.id] = (it.used[user.id] ?: 0) + 1 }
    lines.forEach(OrderLine::takeStock)
    if (payments.any { it.first != "point" }) {
        order.status = "pending"
        order.paymentUrl = "${server.baseUrl}pay/${order.orderNo}"
    } else {
        completeOrder(store, order)
    }
    return orderJson(order)
}

/** The card's checkout questions, as an order answers them (customFields): each answer 6 characters, or none. */
fun checkAnswers(store: Store, card: Card, body: JsonObject) {
    val answers = body["customFields"] as? JsonObject
    store.checkoutQuestions[card.program.id].orEmpty().forEach { question ->
        val answer = answers?.get(question)?.jsonPrimitive?.content.orEmpty()
        if (answer.isNotBlank() && answer.length != 6) throw ApiError(400, "$question must be 6 characters", "validation_error")
    }
}

/** A paid order: its e-vouchers are issued, a point exchange's partner account is credited and the user is told. */
fun completeOrder(store: Store, order: Order) {
    order.status = "completed"
    order.partnerCredit?.let { (account, points) -> store.partnerPoints[account] = (store.partnerPoints[account] ?: 0.0) + points }
    order.lines.filter { it.item.type == "egift" }.forEach { line -> repeat(line.quantity) { order.vouchers += store.issueVoucher(order.card, line.item.name) } }
    store.notify(order.account, "Order ${order.orderNo}", "Your order of ${order.lines.joinToString { it.item.name }} is confirmed.", appLink("order/${order.orderNo}"))
}

/**
 * The outside payment's page of a pending order: GET shows what is to pay with a Pay button, whose
 * POST pays it (this server stands in for the payment gateway) and completes the order.
 */
fun payPage(server: WalletServer, exchange: com.sun.net.httpserver.HttpExchange, orderNo: String) {
    val html = synchronized(server.store) {
        val order = server.store.orders.firstOrNull { it.orderNo == orderNo }
        val due = order?.payments?.filter { it.first != "point" }?.sumOf { it.second }
        val membership = server.store.membershipPayments.firstOrNull { it.orderNo == orderNo }
        when {
            membership != null -> membershipPayPage(server.store, membership, exchange.requestMethod == "POST")
            order == null -> null
            exchange.requestMethod == "POST" && order.status == "pending" -> {
                completeOrder(server.store, order)
                "<h1>Paid</h1><p>Order $orderNo is paid. You can return to the app.</p>"
            }
            order.status == "pending" -> "<h1>Pay $due</h1><p>Order $orderNo</p><form method=\"post\"><button>Pay</button></form>"
            else -> "<h1>Paid</h1><p>Order $orderNo is paid.</p>"
        }
    }
    WalletServer.log("${exchange.requestMethod} /pay/$orderNo -> ${if (html != null) 200 else 404}")
    val bytes = html?.toByteArray()
    exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
    exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
    bytes?.let { exchange.responseBody.write(it) }
}

/**
 * A voucher for catalog orders of a program: each account holds [perAccount] of it; it takes
 * [amount] off (at most [maxDiscount]) an order whose lines reach [minSpend].
 */
class OrderVoucher(
    val id: Int, val program: Program, val title: String, val amount: Double, val minSpend: Double,
    val maxDiscount: Double? = null, val perAccount: Int = 1, val expiresAt: String? = null,
) {
    val used = mutableMapOf<Int, Int>()
    fun left(account: Account) = perAccount - (used[account.id] ?: 0)
    fun discount(subtotal: Double) = minOf(amount, maxDiscount ?: amount, subtotal)
}

fun orderVoucherJson(voucher: OrderVoucher, account: Account, subtotal: Double) = buildJsonObject {
    put("id", voucher.id)
    put("code", "V${voucher.id}")
    put("title", voucher.title)
    put("description", "${voucher.amount} off an order of at least ${voucher.minSpend}")
    put("minTransaction", voucher.minSpend)
    voucher.maxDiscount?.let { put("maxDiscount", it) }
    put("discount", voucher.discount(subtotal))
    put("quantity", voucher.left(account))
    put("usage", "${voucher.left(account)} left")
    put("isPromo", true)
    voucher.expiresAt?.let { put("expiredDate", it) }
}
