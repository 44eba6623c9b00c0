// Part of the replacement backend (see WalletServer.kt): receipts that earn points when scanned or
// typed ("Scan to Earn"), with the lock after repeated failures; paying at a cashier's terminal
// (found by its code or its QR code, "TERMINAL|<code>") from a card's balance.
package server

import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * A receipt printed at an outlet for a purchase of [amount]: its printed [code] earns points once on
 * a card of [program] until [expiresAt]. Its QR code holds the code in Base64, the form in which
 * the app also sends a typed code.
 */
class Receipt(val code: String, val outlet: Outlet, val program: Program, val amount: Double, val expiresAt: Instant) {
    var usedBy: Card? = null
    val qrContent: String get() = Base64.getEncoder().encodeToString(code.toByteArray())
}

/** Points a receipt earns: one per 1,000 spent. */
private const val SPEND_PER_POINT = 1000.0
/** Failed claims in a row that lock an account's receipt entry, and for how long. */
private const val MAX_RECEIPT_FAILURES = 3
private const val RECEIPT_LOCK_MILLIS = 5 * 60 * 1000L
private val codes = SecureRandom()
/** The app's date form, with milliseconds: 2026-12-17T04:02:33.123Z. */
private val MILLIS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC)

/** A new receipt of the outlet, for the merchant's own program unless another is given. */
fun Store.issueReceipt(outlet: Outlet, amount: Double, program: Program = programs.first(), validDays: Long = 30): Receipt {
    val code = (1..10).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[codes.nextInt(32)] }.joinToString("")
    return Receipt(code, outlet, program, amount, Instant.now().plusSeconds(validDays * 24 * 3600)).also {
        receipts += it
        WalletServer.log("receipt $code (QR ${it.qrContent}) printed at ${outlet.name} for $amount")
    }
}

fun cashierRoutes(server: WalletServer) {
    val store = server.store
    store.outlets.forEach { store.issueReceipt(it, 50_000.0) }

    /** A refused claim; the one that reaches the limit locks the account's receipt entry instead. */
    fun refuse(account: Account, message: String): Nothing {
        val failures = (store.receiptFailures[account.id] ?: 0) + 1
        store.receiptFailures[account.id] = failures
        if (failures < MAX_RECEIPT_FAILURES) throw ApiError(400, message, "invalid_receipt")
        store.receiptFailures.remove(account.id)
        store.lockedUntil["receipt:${account.id}"] = System.currentTimeMillis() + RECEIPT_LOCK_MILLIS
        throw ApiError(400, "100:27:1 Sorry you are locked until ${MILLIS.format(Instant.now().plusMillis(RECEIPT_LOCK_MILLIS))}", "receipt_locked")
    }

    // A receipt's QR code (or its typed code, which the app sends in the same form) earns its points
    // once, on the given card, else the caller's card of the receipt's program, else a new card
    // that the app then adds like a scanned one.
    server.route("POST", "{path}/qr/scan", Auth.BEARER) { call ->
        val user = call.user
        store.lockedUntil["receipt:${user.id}"]?.takeIf { it > System.currentTimeMillis() }?.let {
            throw ApiError(400, "100:27:1 Sorry you are locked until ${MILLIS.format(Instant.ofEpochMilli(it))}", "receipt_locked")
        }
        val given = call.str("cardNumber")?.let { store.ownCard(user, it) }
        if (given?.status == "suspended") throw ApiError(400, "100:27:3 This card is suspended", "card_suspended")
        val code = runCatching { String(Base64.getDecoder().decode(call.need("qrCode").trim())) }.getOrNull()
        val receipt = store.receipts.firstOrNull { it.code == code } ?: refuse(user, "This code is not valid")
        val usedBy = receipt.usedBy
        if (usedBy != null && usedBy.ownerId == user.id) refuse(user, "This receipt has already been used")
        if (usedBy != null) refuse(user, "100:4:154 This code has already been used by someone else")
        if (receipt.expiresAt.isBefore(Instant.now())) refuse(user, "100:4:130 This receipt has expired")
        if (given != null && given.program != receipt.program) refuse(user, "This receipt is not valid for this card")
        val card = given ?: store.cardsOf(user).firstOrNull { it.program == receipt.program } ?: store.issueCard(receipt.program)
        store.receiptFailures.remove(user.id)
        receipt.usedBy = card
        val trx = store.book(card, "topupPoint", receipt.outlet.name, kotlin.math.floor(receipt.amount / SPEND_PER_POINT))
        buildJsonObject {
            putJsonObject("card") { put("cardNumber", card.number) }
            putJsonObject("program") { put("programName", receipt.program.name) }
            putJsonObject("transaction") {
                put("amount", receipt.amount)
                put("point", trx.point)
                put("name", trx.name)
            }
        }
    }
    /** The outlet whose cashier has the code, with its distributor (null: the merchant's own). */
    fun terminal(code: String?): Pair<Outlet, Distributor?> {
        store.outlets.firstOrNull { it.cashierCode.equals(code, ignoreCase = true) }?.let { return it to null }
        for ((id, outlets) in store.distributorOutlets) {
            outlets.firstOrNull { it.cashierCode.equals(code, ignoreCase = true) }
                ?.let { outlet -> return outlet to store.distributors.values.flatten().first { it.id == id } }
        }
        throw ApiError(400, "Unknown cashier code", "invalid_cashier")
    }

    /** A distributor's cashier serves only the cards of its distribution; the merchant's serve all. */
    fun serving(code: String?, distributionId: String?): Pair<Outlet, Distributor?> = terminal(code).also { (_, distributor) ->
        if (distributor != null && distributor.id.toString() != distributionId) throw ApiError(400, "This cashier does not serve your card", "cashier_not_serving")
    }

    fun terminalJson(terminal: Pair<Outlet, Distributor?>) = buildJsonObject {
        put("terminalCode", terminal.first.cashierCode)
        put("storeId", terminal.first.id.toString())
        put("storeName", terminal.first.name)
    }

    fun payingCard(call: Call): Card = store.ownCard(call.user, call.need(if (call.str("cardNumber") != null) "cardNumber" else "cardId")).also {
        if (it.status != "active" || it.expiresAt?.isBefore(Instant.now()) == true) throw ApiError(400, "This card is not active", "card_inactive")
        if ("isPayAllowed" !in store.programConditions[it.program.id].orEmpty()) throw ApiError(400, "This card can't pay at cashiers", "pay_not_allowed")
    }

    server.route("GET", "{path}/terminals/{cashierCode}", Auth.BEARER) { call ->
        terminalJson(serving(call.param("cashierCode"), call.query["distributionId"]))
    }

    server.route("POST", "{path}/qr/parse", Auth.BASIC) { call ->
        val parts = call.need("qrCode").split('|')
        if (parts.size != 2 || parts[0] != "TERMINAL") throw ApiError(400, "This is not a cashier's QR code", "invalid_cashier_qr")
        terminalJson(serving(parts[1], call.str("uid")))
    }

    // Whether the card may pay at the store's cashier; its balances are the card detail's. The catalog asks it too.
    server.route("POST", "{path}/terminals/redeem_info", Auth.BEARER) { call ->
        if (call.str("type") != "Cashier") return@route catalogRedeemInfo(store, call)
        val card = payingCard(call)
        val outlet = (store.outlets + store.distributorOutlets.values.flatten()).firstOrNull { it.id.toString() == call.str("locationId") }
            ?: throw ApiError(400, "Unknown store", "invalid_store")
        buildJsonObject {
            put("redeemable", runCatching { serving(outlet.cashierCode, card.distributorId?.toString()) }.isSuccess && card.balance > 0)
            put("allowedExternalPayments", JsonArray(emptyList()))
        }
    }

    // Pays the amount at the terminal from the card's points, booked as a redemption.
    server.route("POST", "{path}/qr/redeem", Auth.BEARER) { call ->
        val card = payingCard(call)
        val (outlet, _) = serving(call.need("terminalCode"), card.distributorId?.toString())
        val amount = call.need("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "The amount must be more than 0", "validation_error")
        if (call.str("balanceName") != card.program.pointName) throw ApiError(400, "Unknown balance", "invalid_balance")
        if (amount > card.balance) throw ApiError(400, "Your balance is not enough for this payment", "insufficient_balance")
        val trx = store.book(card, "redemption", outlet.name, -amount)
        buildJsonObject {
            put("transactionId", trx.id.toString())
            put("trxNo", trx.trxNo)
            put("amount", amount)
            put("storeName", outlet.name)
            put("balance", card.balance)
        }
    }
}
