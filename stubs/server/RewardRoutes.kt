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

fun perkJson(perk: Perk, card: Card?, store: Store) = buildJsonObject {
    val claimed = card != null && card.id in perk.claims
    val answers = store.perkAnswers.filter { it.perk == perk && it.card == card }
    val last = answers.lastOrNull()
    put("id", perk.id)
    put("name", perk.name)
    put("title", perk.name)
    put("description", perk.description)
    put("perkType", perk.type)
    put("imageUrl", perk.imageUrl)
    put("expiredDate", perk.expiresAt?.let(::appDate))
    put("programId", perk.program.id.toString())
    put("cardId", card?.id)
    put("requiresAction", perk.questions.isNotEmpty())
    put("isConfirmed", claimed)
    // The latest answer's review: pending, or rejected with its reason.
    put("status", when (last?.status) { "pending" -> "PENDING"; "rejected" -> "REJECTED"; else -> "ELSE" })
    if (last?.status == "rejected") {
        put("reason", "Your answer was not accepted")
        put("reasonDetail", last.reason)
    }
    put("periodType", if (perk.recurring) "recurring" else "once")
    put("quotaType", if (perk.recurring) "unlimited" else "limited")
    put("userPerks", JsonArray(answers.map { JsonPrimitive(it.id) }))
    put("userPerkId", last?.id)
    put("hasHistory", answers.isNotEmpty())
    put("levelIds", JsonArray(perk.levelIds.map(::JsonPrimitive)))
    put("surveyAnswers", JsonArray(answers.map { answer ->
        buildJsonObject {
            put("question", answer.question)
            put("description", answer.answer)
            put("status", answer.status)
        }
    }))
    // What shares of the perk carry: the card's referral code.
    put("referral", card?.referralCode)
    if (perk.referral && card != null) {
        val link = "https://membership.example/referral/${card.referralCode}"
        put("isReferral", true)
        put("isCardReferral", true)
        put("referralLink", link)
        put("shareText", "Join ${perk.program.name} with my code ${card.referralCode}")
        put("sms", "Join ${perk.program.name} with my code ${card.referralCode}: $link")
    }
    put("rewardType", if (perk.referral) "CARD" else if (perk.rewardVoucher != null) "E_GIFT" else "POINT_REWARD")
    put("rewardDetail", buildJsonObject {
        put("amount", perk.rewardPoints)
        // A referral gives what the program's referral gives for a friend who joins.
        put("kind", (if (perk.referral) store.referralReward(perk.program) else perk.rewardVoucher) ?: perk.program.pointName)
        put("walletName", perk.program.name)
        put("cardProgram", buildJsonObject {
            put("currency", perk.program.pointName)
            card?.let { perk.claims[it.id] }?.let { put("evoucher", buildJsonObject { put("code", it.number) }) }
        })
    })
    put("questions", JsonArray(perk.questions.map { question ->
        buildJsonObject {
            put("surveyId", perk.id)
            put("questionId", question.id)
            put("id", question.id)
            put("text", question.text)
            put("type", question.type)
            put("videoId", question.videoId)
            put("options", JsonArray(question.options.map { buildJsonObject { put("value", it) } }))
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
    put("redeemUrl", voucher.partnerUrl)
    put("isCallback", voucher.partnerUrl != null)
    put("isShoppable", voucher.partnerUrl != null && voucher.isShoppable)
    put("program", buildJsonObject { put("name", voucher.card.program.name) })
    put("egiftMaster", buildJsonObject {
        put("name", voucher.title)
        put("termsAndConditions", voucher.terms)
        put("sourceType", if (voucher.partnerUrl != null) "Partner" else null)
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
        JsonArray(perksOf(card).filter { category == null || it.category.id == category }.map { perkJson(it, card, store) })
    }

    server.route("GET", "{path}/perks/{id}", Auth.BEARER) { call ->
        val card = call.query["card_id"]?.let { cardById(call, it) }
        val perk = store.perks.firstOrNull { it.id.toString() == call.param("id") } ?: throw ApiError(404, "Perk not found", "perk_not_found")
        perkJson(perk, card, store)
    }

    // Taking a perk for a card of its program: every question answered once, with options it
    // offers, by a card of a level the perk is for. A one-time perk rewards the card at once, a
    // recurring perk's answers wait for the merchant's review, and a referral's answer is a
    // friend's phone number, who is texted the invitation.
    server.route("POST", "{path}/perks", Auth.BEARER) { call ->
        val answers = (call.body["surveyAnswers"] as? JsonArray)?.map { it.jsonObject }.orEmpty()
        val perkId = call.str("perkId") ?: answers.firstOrNull()?.get("surveyId")?.jsonPrimitive?.content
        val perk = store.perks.firstOrNull { it.id.toString() == perkId } ?: throw ApiError(404, "Perk not found", "perk_not_found")
        val card = call.str("cardId")?.let { store.ownCard(call.user, it) } ?: store.cardsOf(call.user).firstOrNull { it.program == perk.program }
            ?: throw ApiError(400, "Add a ${perk.program.name} card first", "card_required")
        if (card.program != perk.program) throw ApiError(400, "This perk is not for this card", "perk_not_for_card")
        if (perk.levelIds.isNotEmpty() && card.program.levels.lastOrNull { it.requiredPoints <= card.balance }?.id !in perk.levelIds) {
            throw ApiError(400, "Your level can't take this perk yet", "level_required")
        }
        if (!perk.recurring && !perk.referral && card.id in perk.claims) throw ApiError(400, "You have already taken this perk", "already_claimed")
        val given = answers.associate { answer ->
            answer["id"]?.jsonPrimitive?.content?.toIntOrNull() to answer["rawAnswer"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        }
        perk.questions.forEach { question ->
            val picked = given[question.id]
            if (picked.isNullOrEmpty() || !picked.all(question::accepts)) throw ApiError(400, "Please answer: ${question.text}", "validation_error")
        }
        when {
            perk.referral -> {
                val phone = given.getValue(perk.questions.single().id).single().replace(Regex("[\\s-]"), "")
                if (!phone.matches(Regex("\\+\\d{8,15}"))) throw ApiError(400, "Enter a valid phone number", "invalid_phone")
                if (phone == "+${call.user.countryCode}${call.user.phoneNumber}") {
                    throw ApiError(400, "You can't invite yourself", "own_phone")
                }
                if (store.accounts.any { "+${it.countryCode}${it.phoneNumber}" == phone }) throw ApiError(400, "This friend is already a member", "already_member")
                val sent = store.smsInvites.getOrPut(card.id) { mutableListOf() }
                if (phone in sent) throw ApiError(400, "You have already invited this friend", "already_invited")
                sent += phone
                // The SMS gateway's log, as for OTPs.
                WalletServer.log("SMS to $phone: Join ${perk.program.name} with my code ${card.referralCode}: https://membership.example/referral/${card.referralCode}")
            }
            perk.recurring -> perk.questions.forEach { question ->
                store.perkAnswers += PerkAnswer(store.newId(), perk, card, question.text, given.getValue(question.id).joinToString(", "))
            }
            else -> {
                val voucher = perk.rewardVoucher?.let { store.issueVoucher(card, it) }
                if (voucher == null) store.book(card, "topupPoint", perk.name, perk.rewardPoints)
                perk.claims[card.id] = voucher
                store.notify(call.user, "Reward received", "Thanks for answering \"${perk.name}\": you got ${perk.rewardVoucher ?: "${perk.rewardPoints} ${perk.program.pointName}"}.")
            }
        }
        JsonObject(perkJson(perk, card, store) + ("isSent" to JsonPrimitive(perk.referral)))
    }

    // The wallet's voucher row shows its dates as they come: "17 Mar 2027".
    fun shown(date: String?) = date?.let { java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.ENGLISH)
        .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.parse(it)) }
    server.route("POST", "{path}/vouchers/list", Auth.BEARER) { call ->
        JsonArray(store.vouchersOf(call.user).map {
            JsonObject(voucherJson(it) + mapOf("expiredDate" to JsonPrimitive(shown(it.expiryDate)), "redeemedDate" to JsonPrimitive(shown(it.redeemedAt))))
        })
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
        JsonObject(voucherJson(voucher) + ("stores" to JsonArray(store.outlets.filter { it.program == voucher.card.program }.map(::outletJson))))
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

    // The outlets of the program asked for (all, when none is), nearest to the position sent first, each with its distance (m).
    server.route("GET", "{path}/stores/nearby", Auth.BEARER) { call ->
        val lat = call.query["lat"]?.toDoubleOrNull()
        val lng = call.query["long"]?.toDoubleOrNull()
        val distance = { o: Outlet -> if (lat == null || lng == null) null else distanceMeters(lat, lng, o.latitude, o.longitude) }
        JsonArray(store.outlets.filter { o -> call.query["program_id"].let { it == null || it == o.program?.id.toString() } }
            .sortedBy { distance(it) ?: 0.0 }.map { JsonObject(outletJson(it) + ("distance" to JsonPrimitive(distance(it)))) })
    }

    // Outlets that sell the program's catalog, paged; this merchant's outlets all do, and are open
    // within their opening hours (always, without them).
    server.route("GET", "{path}/stores/shop_catalog", Auth.BEARER) { call ->
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("per_page", 10).coerceIn(1, 100)
        val now = java.time.LocalTime.now()
        JsonArray(store.outlets.drop((page - 1) * perPage).take(perPage).map { outlet ->
            val isOpen = store.openHours[outlet.id]?.let { (opens, closes) -> now in opens..closes } ?: true
            JsonObject(outletJson(outlet) + ("isOpen" to JsonPrimitive(isOpen)))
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

    // A dynamic reward as the card sees it; a claim still on hold on its day carries its order, which the cashier takes by its token.
    server.route("GET", "{path}/dynamic_rewards/{cardProgramId}/{garmeVioId}", Auth.BEARER) { call ->
        val card = store.cardsOf(call.user).firstOrNull { it.id.toString() == call.param("cardProgramId") }
            ?: throw ApiError(404, "Card not found", "card_not_found")
        val reward = store.garmeVioRewards.firstOrNull { it.id.toString() == call.param("garmeVioId") && it.program == card.program }
            ?: throw ApiError(404, "Reward not found", "reward_not_found")
        val claim = store.rewardClaims.lastOrNull { it.card == card && it.reward == reward }
        val status = claim?.status ?: "available"
        val order = claim?.takeIf { it.status == "on_hold" && it.day == java.time.LocalDate.now(java.time.ZoneOffset.UTC) }
        buildJsonObject {
            put("garmeVio", buildJsonObject { put("status", status) })
            put("orderDetail", order?.let {
                buildJsonObject {
                    put("transactionId", it.orderNo)
                    put("price", "Rp 0")
                    put("paymentMethod", "reward")
                    put("createdAt", it.createdAt)
                    put("token", it.token)
                }
            } ?: JsonNull)
            put("reward", buildJsonObject {
                put("id", reward.id)
                put("name", reward.name)
                put("minTransaction", "Min. Transaction Rp ${reward.minTransaction}")
                put("status", status)
            })
            put("egiftProgram", buildJsonObject { put("master", buildJsonObject { put("terms", reward.terms) }) })
        }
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
