// Part of the replacement backend (see WalletServer.kt): survey perks and their rewards, e-vouchers
// (list, detail, redemption at a cashier, removal, history), outlets and card transactions.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

fun categoryJson(category: Category) = buildJsonObject {
    put("id", category.id)
    put("name", category.name)
}

fun perkJson(perk: Perk, card: Card?) = buildJsonObject {
    val claimed = card != null && card.id in perk.claims
    put("id", perk.id)
    put("name", perk.name)
    put("title", perk.name)
    put("perkType", "survey")
    put("isConfirmed", claimed)
    put("rewardType", if (perk.rewardVoucher != null) "E_GIFT" else "POINT_REWARD")
    put("rewardDetail", buildJsonObject {
        put("amount", perk.rewardPoints)
        put("kind", perk.rewardVoucher ?: perk.program.pointName)
        put("walletName", perk.program.name)
        put("cardProgram", buildJsonObject {
            put("currency", perk.program.pointName)
            card?.let { perk.claims[it.id] }?.let { put("evoucher", buildJsonObject { put("code", it.number) }) }
        })
    })
    put("surveyQuestion", JsonArray(perk.questions.map { question ->
        buildJsonObject {
            put("surveyId", perk.id)
            put("questionId", question.id)
            put("contentType", "radio")
            put("content", question.text)
            put("options", JsonArray(question.options.map(::JsonPrimitive)))
        }
    }))
}

fun voucherJson(voucher: Voucher) = buildJsonObject {
    put("id", voucher.id)
    put("walletId", voucher.id)
    put("voucherNumber", voucher.number)
    put("code", voucher.number)
    put("egiftId", voucher.egiftId)
    put("title", voucher.title)
    put("status", voucher.status)
    put("group", voucher.group)
    put("cardNumber", voucher.card.number)
    put("isActive", voucher.status == "activated")
    put("isRedeemed", voucher.status == "used")
    put("isExpired", voucher.expiryDate < java.time.Instant.now().toString())
    put("isShowExpiredDate", true)
    put("expiredDate", voucher.expiryDate)
    put("redeemedDate", voucher.redeemedAt)
    put("createdAt", voucher.createdAt)
    put("program", buildJsonObject { put("name", voucher.card.program.name) })
    put("egiftMaster", buildJsonObject {
        put("name", voucher.title)
        put("termsAndConditions", voucher.terms)
        // The cashier enters the outlet's code (and the bill) when the voucher is used.
        put("isInputAmount", true)
    })
    put("transaction", buildJsonObject { put("code", voucher.number) })
}

fun outletJson(outlet: Outlet) = buildJsonObject {
    put("id", outlet.id)
    put("name", outlet.name)
    put("address", outlet.address)
    put("location", outlet.address)
    put("latitude", outlet.latitude.toString())
    put("longitude", outlet.longitude.toString())
}

fun transactionJson(trx: Transaction) = buildJsonObject {
    put("id", trx.id.toString())
    put("transactionId", trx.trxNo)
    put("date", trx.createdAt)
    put("title", trx.name)
    put("transactionType", trx.type)
    put("amount", kotlin.math.abs(trx.point))
    put("valueType", trx.card.program.pointName)
    put("isIncoming", trx.point > 0)
    put("balance", trx.card.balance)
    put("cardNumber", trx.card.number)
    put("merchant", buildJsonObject { put("name", trx.card.program.name) })
    put("rating", trx.rating)
}

fun rewardRoutes(server: WalletServer) {
    val store = server.store
    fun cardById(call: Call, id: String?) =
        store.ownCard(call.user, id ?: throw ApiError(400, "card_id is required", "validation_error"))
    fun perksOf(card: Card) = store.perks.filter { it.program == card.program }
    fun voucher(call: Call, number: String) = store.vouchersOf(call.user).firstOrNull { it.number == number || it.id.toString() == number }
        ?: throw ApiError(404, "Voucher not found", "voucher_not_found")

    server.route("GET", "{path}/perks/category", Auth.BEARER) { call ->
        val card = cardById(call, call.query["card_id"])
        JsonArray(perksOf(card).map { it.category }.distinct().map(::categoryJson))
    }

    server.route("GET", "{path}/perks", Auth.BEARER) { call ->
        val card = cardById(call, call.query["card_id"])
        val category = call.query["perk_category_id"]?.toIntOrNull()
        JsonArray(perksOf(card).filter { category == null || it.category.id == category }.map { perkJson(it, card) })
    }

    server.route("GET", "{path}/perks/{id}", Auth.BEARER) { call ->
        val card = call.query["card_id"]?.let { cardById(call, it) }
        val perk = store.perks.firstOrNull { it.id.toString() == call.param("id") } ?: throw ApiError(404, "Perk not found", "perk_not_found")
        perkJson(perk, card)
    }

    // Answering a survey perk: every question once, with options it offers; the reward goes to
    // the caller's card of the perk's program.
    server.route("POST", "{path}/perks", Auth.BEARER) { call ->
        val answers = (call.body["surveyAnswers"] as? JsonArray)?.map { it.jsonObject }
            ?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "surveyAnswers is required", "validation_error")
        val perkId = answers.first()["surveyId"]?.jsonPrimitive?.content
        val perk = store.perks.firstOrNull { it.id.toString() == perkId } ?: throw ApiError(404, "Perk not found", "perk_not_found")
        val card = store.cardsOf(call.user).firstOrNull { it.program == perk.program }
            ?: throw ApiError(400, "Add a ${perk.program.name} card first", "card_required")
        if (card.id in perk.claims) throw ApiError(409, "You have already answered this survey", "already_claimed")
        val given = answers.associate { answer ->
            val question = answer["questionId"]?.jsonPrimitive?.content?.toIntOrNull()
            question to answer["answers"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        }
        perk.questions.forEach { question ->
            val picked = given[question.id]
            if (picked.isNullOrEmpty() || !picked.all(question::accepts)) throw ApiError(400, "Please answer: ${question.text}", "validation_error")
        }
        val voucher = perk.rewardVoucher?.let { store.issueVoucher(card, it) }
        if (voucher == null) store.book(card, "topupPoint", perk.name, perk.rewardPoints)
        perk.claims[card.id] = voucher
        store.notify(call.user, "Reward received", "Thanks for answering \"${perk.name}\": you got ${perk.rewardVoucher ?: "${perk.rewardPoints} ${perk.program.pointName}"}.")
        perkJson(perk, card)
    }

    server.route("POST", "{path}/vouchers/list", Auth.BEARER) { call ->
        JsonArray(store.vouchersOf(call.user).map(::voucherJson))
    }

    server.route("GET", "{path}/cards/egiftlist/{number}", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("number"))
        JsonArray(store.vouchersOf(call.user).filter { it.card == card }.map(::voucherJson))
    }

    server.route("GET", "{path}/egifts/{m_id}/{number}", Auth.BEARER) { call ->
        // A voucher that another account holds is named as such, which the app tells apart.
        if (store.vouchers.any { it.number == call.param("number") && !it.removed } && store.vouchersOf(call.user).none { it.number == call.param("number") }) {
            throw ApiError(403, "This voucher belongs to another account", "EgiftNotAssociatedThisUser")
        }
        val voucher = voucher(call, call.param("number"))
        if (voucher.egiftId != call.param("m_id")) throw ApiError(404, "Voucher not found", "voucher_not_found")
        JsonObject(voucherJson(voucher) + ("stores" to JsonArray(store.outlets.map(::outletJson))))
    }

    server.route("GET", "{path}/egifts/external_pair/{m_id}/{number}", Auth.BEARER) { call ->
        voucher(call, call.param("number"))
        // This merchant's vouchers carry no partner codes.
        JsonArray(emptyList())
    }

    server.route("POST", "{path}/egifts/redemption", Auth.BEARER) { call ->
        val voucher = voucher(call, call.need("voucherNumber"))
        val outlet = store.outlets.firstOrNull { it.cashierCode.equals(call.need("cashierCode").trim(), ignoreCase = true) }
            ?: throw ApiError(400, "Unknown cashier code", "invalid_cashier")
        if (voucher.status != "activated") throw ApiError(409, "This voucher can no longer be used (${voucher.status})", "voucher_unavailable")
        voucher.status = "used"
        // In the app's date format, with milliseconds, as the expiry date.
        voucher.redeemedAt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now())
        voucher.redeemedAtStore = outlet.id
        JsonObject(voucherJson(voucher) + ("store" to outletJson(outlet)))
    }

    server.route("DELETE", "{path}/egifts/deassociate/{id}", Auth.BEARER) { call ->
        voucher(call, call.param("id")).removed = true
        buildJsonObject {
            put("success", true)
            put("message", "Voucher removed")
        }
    }

    server.route("GET", "{path}/cards/{cardNumber}/egift/history", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("cardNumber"))
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val limit = call.queryInt("limit", 10).coerceIn(1, 100)
        JsonArray(store.vouchers.filter { it.card == card && it.status == "used" }.sortedByDescending { it.redeemedAt }
            .drop((page - 1) * limit).take(limit).map { voucher ->
                buildJsonObject {
                    put("id", voucher.number)
                    put("date", voucher.redeemedAt)
                    put("type", voucher.title)
                    put("amount", 1.0)
                    put("unit", "voucher")
                    put("cardProgram", buildJsonObject { put("programName", card.program.name) })
                }
            })
    }

    // A distributor's outlets; given the caller's position, each with its distance (m), nearest first.
    server.route("GET", "{path}/cards/stores", Auth.BEARER) { call ->
        val id = call.queryInt("distributor_id", 0)
        val distributor = store.distributors.values.flatten().firstOrNull { it.id == id }
            ?: throw ApiError(404, "Distributor not found", "distributor_not_found")
        val lat = call.query["lat"]?.toDoubleOrNull()
        val lng = call.query["long"]?.toDoubleOrNull()
        val distance = { o: Outlet -> if (lat == null || lng == null) null else distanceMeters(lat, lng, o.latitude, o.longitude) }
        JsonArray(store.distributorOutlets[id].orEmpty().sortedBy { distance(it) ?: 0.0 }.map { outlet ->
            JsonObject(outletJson(outlet) + ("distance" to JsonPrimitive(distance(outlet))) + ("distributor" to buildJsonObject {
                put("id", distributor.id)
                put("name", distributor.name)
                put("code", distributor.code)
            }))
        })
    }

    server.route("GET", "{path}/stores/nearby", Auth.BEARER) { _ -> JsonArray(store.outlets.map(::outletJson)) }

    // Outlets that sell the program's catalog, paged; this merchant's outlets all do, and are open.
    server.route("GET", "{path}/stores/shop_catalog", Auth.BEARER) { call ->
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("per_page", 10).coerceIn(1, 100)
        JsonArray(store.outlets.drop((page - 1) * perPage).take(perPage).map { outlet ->
            JsonObject(outletJson(outlet) + ("isOpen" to JsonPrimitive(true)))
        })
    }

    // A card's history, newest first, a page (from 1) of perPage rows at a time; without a card,
    // all the user's cards. A row names its transaction by id, and the order it paid for, if any.
    server.route("POST", "{path}/cards/transactions", Auth.BEARER) { call ->
        val cards = (call.str("cardId") ?: call.str("cardNumber"))?.let { listOf(store.ownCard(call.user, it)) } ?: store.cardsOf(call.user)
        val page = call.str("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val perPage = call.str("perPage")?.toIntOrNull()?.coerceAtLeast(1) ?: Int.MAX_VALUE
        val rows = store.transactions.filter { it.card in cards }.sortedByDescending { it.id }
        JsonArray(rows.drop(((page - 1).toLong() * perPage).coerceAtMost(rows.size.toLong()).toInt()).take(perPage).map { trx ->
            val order = store.orders.firstOrNull { it.transaction == trx }
            JsonObject(transactionJson(trx) + mapOf(
                "transactionId" to JsonPrimitive(trx.id.toString()),
                "valueType" to JsonPrimitive("point"),
                "order" to (order?.let { buildJsonObject { put("orderId", it.orderNo); put("version", "v2") } } ?: JsonNull),
            ))
        })
    }

    server.route("GET", "{path}/transactions/{id}", Auth.BEARER) { call ->
        store.transactions.firstOrNull { it.id.toString() == call.param("id") && it.card.ownerId == call.user.id }
            ?.let(::transactionJson) ?: throw ApiError(404, "Transaction not found", "not_found")
    }
}

/** The great-circle distance between two points, in metres. */
fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}
