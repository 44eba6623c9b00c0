// Part of the replacement backend (see WalletServer.kt): point exchange. A catalog item of type
// "point exchange" turns a card's points into a partner's points at its rule's rate (points per
// partner point), between its minimum and maximum and in whole partner points, credited to the
// partner account of a phone number or of an active partner member. It is paid with one of the
// card's balances (booked as a redemption) or an outside method its program takes, whose order stays
// pending until its payment page is paid; the exchange is an order like the catalog's and answers
// the card's checkout questions as the checkout does.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** How a point-exchange item converts: [rate] card points make one partner point; [process] "phone" or "member". */
class ExchangeRule(val vendor: String, val process: String, val rate: Double, val min: Double, val max: Double)

/** A partner's member: number, short and full name, and whether the partner keeps the account active. */
class PartnerMember(val id: String, val name: String, val fullName: String, val active: Boolean)

private fun plain(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/** The partner member of this number, refused when unknown or inactive. */
fun activeMember(store: Store, id: String?): PartnerMember {
    val member = store.partnerMembers.firstOrNull { it.id.equals(id?.trim(), ignoreCase = true) }
        ?: throw ApiError(400, "Member not found", "member_not_found")
    if (!member.active) throw ApiError(400, "This member is not active", "member_inactive")
    return member
}

fun exchangeRoutes(server: WalletServer) {
    val store = server.store

    // A member number looked up with the partner: NOT_FOUND, or the member with its status and miles.
    server.route("POST", "{path}/vendors/garuda_miles", Auth.BEARER) { call ->
        val id = call.need("gaId").trim()
        val member = store.partnerMembers.firstOrNull { it.id.equals(id, ignoreCase = true) }
        buildJsonObject {
            if (member == null) put("status", "NOT_FOUND") else {
                put("status", if (member.active) "ACTIVE" else "INACTIVE")
                put("gaId", member.id)
                put("name", member.name)
                put("fullName", member.fullName)
                put("miles", store.partnerPoints[member.id] ?: 0.0)
            }
        }
    }
}

/**
 * The order of a point-exchange item (null when the order's one line is no such item, for the
 * catalog's own orders): the amount checked against the rule, the receiver and the answers checked,
 * the paying balance debited (or the outside payment left pending) and, once paid, the partner's
 * points credited.
 */
fun exchangeOrder(server: WalletServer, call: Call): JsonObject? {
    val store = server.store
    val line = (call.body["items"] as? JsonArray)?.singleOrNull()?.jsonObject ?: return null
    val item = store.items.firstOrNull { it.id.toString() == line["id"]?.jsonPrimitive?.content && it.exchange != null } ?: return null
    val rule = item.exchange!!
    val card = store.ownCard(call.user, call.need("cardNumber"))
    if (item.program != card.program) throw ApiError(404, "Item ${item.id} not found", "item_not_found")
    val amount = line["amount"]?.jsonPrimitive?.doubleOrNull ?: throw ApiError(400, "amount is required", "validation_error")
    if (amount < rule.min) throw ApiError(400, "The minimum to exchange is ${plain(rule.min)}", "below_minimum")
    if (amount > rule.max) throw ApiError(400, "The most to exchange at once is ${plain(rule.max)}", "above_maximum")
    if (amount % rule.rate != 0.0) throw ApiError(400, "The amount must be a multiple of ${plain(rule.rate)}", "invalid_amount")
    val phone = call.str("recipientPhone")
    val target = if (rule.process == "phone") {
        phone?.takeIf { it.matches(Regex("\\+\\d{8,15}")) } ?: throw ApiError(400, "A valid phone number is required", "validation_error")
    } else activeMember(store, call.str("memberId")).id
    val award = amount / rule.rate
    checkAnswers(store, card, call.body)
    // One payment: a balance of the card (its points when unnamed) or an outside method.
    val payment = (call.body["payments"] as? JsonArray)?.singleOrNull()?.jsonObject
    val method = payment?.get("method")?.jsonPrimitive?.content ?: "point"
    if (method != "point" && method !in store.externalPayments[card.program.id].orEmpty()) {
        throw ApiError(400, "$method is not accepted for this card", "payment_not_allowed")
    }
    val outside = method != "point"
    // An outside method is billed the program's order fees too, as the checkout bills them.
    val fees = if (outside) store.feesOf(card.program.id, outside).sumOf { it.charge(amount, store.currencyDecimal) } else 0.0
    if (payment?.get("amount")?.jsonPrimitive?.doubleOrNull.let { it != null && kotlin.math.abs(it - amount - fees) > 0.005 }) {
        throw ApiError(400, "The payment doesn't cover the bill of ${plain(amount + fees)}", "payment_mismatch")
    }
    val balance = payment?.get("balance")?.jsonPrimitive?.contentOrNull
    val transaction = store.book(card, "redemption", "${item.name} to $target", if (outside) 0.0 else -amount, balance)
    val order = Order(store.newId(), call.user, card, listOf(OrderLine(item, 1, amount)), transaction).also { store.orders += it }
    order.payments += method to amount + fees
    order.fees = fees
    order.balance = balance
    order.partnerCredit = target to award
    if (outside) {
        order.status = "pending"
        order.paymentUrl = "${server.baseUrl}pay/${order.orderNo}"
    } else {
        completeOrder(store, order)
    }
    val orderAnswer = orderJson(order)
    return buildJsonObject {
        put("id", order.id.toString())
        put("orderNo", order.orderNo)
        // The receipt's transaction is the order, whose number opens its detail.
        put("transactionId", order.orderNo)
        // What the order is paid with, as its detail reads it.
        put("amount", orderAnswer.getValue("amount"))
        put("createdAt", order.createdAt)
        put("merchantName", card.program.name)
        put("sourceName", card.program.name)
        put("items", JsonArray(listOf(buildJsonObject {
            put("name", item.name)
            put("title", item.name)
            put("subtitle", "${plain(award)} ${rule.vendor} points")
            put("description", rule.vendor)
            put("type", item.type)
            put("price", amount)
            put("amount", amount)
            put("quantity", 1)
            put("targetName", rule.vendor)
        })))
        put("payments", orderAnswer.getValue("payments"))
        orderAnswer["tokenPayment"]?.let { put("tokenPayment", it) }
        put("vendors", JsonArray(listOf(buildJsonObject {
            putJsonObject("transaction") {
                put("type", "point_exchange")
                put("name", rule.vendor)
                put("provider", rule.vendor)
                if (rule.process == "phone") put("phoneNumber", target)
            }
            put("integrationResponses", JsonArray(listOf(buildJsonObject {
                put("points", award)
                // A phone's partner account is credited within two days.
                put("delayed", rule.process == "phone")
            })))
        })))
    }
}
