// Part of the replacement backend (see WalletServer.kt): card lookup, activation, adding a card to
// the wallet, the wallet list, hiding/unhiding and removing wallet items, PIN change, search and
// referral codes.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

private val GROUPS = setOf("default", "hide")

fun cardJson(card: Card) = buildJsonObject {
    put("id", card.id.toString())
    put("cardId", card.id.toString())
    put("number", card.number)
    put("cardNumber", card.number)
    put("name", card.nickname ?: card.program.name)
    put("status", card.status)
    put("isExpired", card.expiresAt?.isBefore(java.time.Instant.now()) == true)
    put("expiredAt", card.expiresAt?.let(::appDate))
    put("isNicknameEnabled", true)
    put("showDescription", false)
    put("balance", card.balance)
    put("pointName", card.program.pointName)
    put("referralCode", card.referralCode)
    put("group", card.group)
    put("createdAt", card.createdAt)
    put("distributionId", card.distributorId?.toString())
}

fun programJson(program: Program) = buildJsonObject {
    put("id", program.id)
    put("programId", program.id.toString())
    put("name", program.name)
    put("programName", program.name)
    put("type", program.type)
    put("balanceName", program.pointName)
}

/**
 * The card detail as its owner (or someone looking it up before adding it) sees it. A lookup by
 * someone who may still take the card hands them a one-time token that activation accepts in
 * place of the printed PIN.
 */
fun cardDetail(store: Store, card: Card, viewer: Account) = buildJsonObject {
    val own = card.ownerId == viewer.id
    val token = if (card.ownerId == null || own) card.activationTokens.getOrPut(viewer.id) { store.secret() } else null
    put("name", card.nickname ?: card.program.name)
    put("card", cardJson(card))
    put("activeCard", if (own) cardJson(card) else JsonNull)
    put("user", store.accounts.firstOrNull { it.id == card.ownerId }?.let {
        buildJsonObject { put("phoneNumber", it.phoneNumber) }
    } ?: JsonNull)
    putJsonObject("merchant") {
        put("id", store.merchantId)
        put("code", store.merchantId.toString())
        put("name", card.program.name)
        put("country", store.merchantCountry)
        put("currency", store.currency)
        put("currencyCode", store.currencyCode)
        put("currencySymbol", store.currency)
        put("decimal", store.currencyDecimal)
        put("currencyDecimal", store.currencyDecimal)
        put("decimalPlaces", store.currencyDecimal)
    }
    put("conditions", cardConditions(store, card))
    putJsonObject("loyalty") {
        put("customer", card.customer?.let { buildJsonObject {
            put("id", card.id)
            put("name", it["name"])
        } } ?: JsonNull)
        // Also for someone who may still take the card: registering is how the app adds it.
        put("needsRegistration", (own || card.ownerId == null) && card.customer == null)
        put("points", card.balance)
        put("tierCode", levelPeriodEnd())
        put("level", levelJson(card))
    }
    put("program", JsonObject(programJson(card.program) + ("isRegistrationForm" to JsonPrimitive(card.program.registrationFields.isNotEmpty())) +
        ("registrationForms" to registrationFormsJson(card.program)) +
        ("customerRules" to JsonArray(card.program.customerRules.map { buildJsonObject { put("name", it); put("enabled", true) } })) +
        ("expiryType" to JsonPrimitive("yearly")) +
        ("distributors" to JsonArray(store.distributors[card.program.id].orEmpty().map {
            buildJsonObject { put("id", it.id); put("name", it.name); put("code", it.code) }
        }))))
    putJsonObject("info") {
        put("cardId", card.id.toString())
        put("cardToken", token)
        put("isGlobalIdRequired", false)
    }
    putJsonObject("config") { put("isCustomerFormRequired", false) }
    put("walletId", if (own) JsonPrimitive(card.id) else JsonNull)
    put("garmeVio", garmeVioJson(store, card) ?: JsonNull)
    put("referral", referralJson(store, card) ?: JsonNull)
    put("cardSubscription", subscriptionJson(store, card) ?: JsonNull)
    put("subscriptions", JsonArray(listOfNotNull(subscriptionJson(store, card))))
    put("alias", card.originalNumber?.let { buildJsonObject { put("originalNumber", it) } } ?: JsonNull)
    put("buyback", store.buybackTerms[card.program.id]?.let { buildJsonObject {
        put("buybackAbsorbBy", it.absorbBy)
        put("chargeRate", it.chargeRate)
        put("feePct", it.feePct)
        put("categoryName", it.categoryName)
    } } ?: JsonNull)
    put("balances", balancesJson(card))
    put("missionCycle", JsonArray(missionCycles(store, card.program).map(::JsonPrimitive)))
    put("menus", menusJson(store, card))
    val delivery = store.deliveryPages[card.program.id]
    putJsonObject("deliveryOrder") {
        put("isActive", delivery != null)
        put("deliveryCode", delivery?.code)
        put("deliveryUrl", delivery?.let { buildJsonObject { put("value", it.url); put("isExternal", it.isExternal) } } ?: JsonNull)
    }
    put("orderHistoryUrl", delivery?.historyUrl)
    val food = store.foodOrderPages[card.program.id]
    put("foodOrder", food?.let { buildJsonObject { put("isActive", true); put("url", it) } } ?: JsonNull)
    put("ambassador", ambassadorsJson(store, card))
    put("leadGeneration", leadGenerationsJson(store, card))
    store.checkoutQuestions[card.program.id]?.let { questions ->
        put("customCheckoutField", buildJsonObject { put("isActive", true); put("field", JsonArray(questions.map(::JsonPrimitive))) })
    }
}

/** The program's registration form: each field with its English label and options. */
fun registrationFormsJson(program: Program) = JsonArray(program.registrationFields.mapIndexed { index, field ->
    buildJsonObject {
        put("id", field.name)
        put("name", field.name)
        put("type", field.type)
        put("position", index)
        put("isRequired", field.isRequired)
        putJsonObject("labels") { putJsonObject("en") { put("label", field.label) } }
        put("options", JsonArray(field.options.map { option ->
            buildJsonObject {
                put("id", option)
                put("value", option)
                putJsonObject("labels") { putJsonObject("en") { put("label", option) } }
            }
        }))
    }
})

/**
 * The card's point balance, then its program's other balances: they expire at the end of the year
 * (UTC) they are held in, so all of each share this year's end.
 */
fun balancesJson(card: Card) = JsonArray((listOf(card.program.pointName to card.balance) +
    card.program.otherBalances.map { it to (card.balances[it] ?: 0.0) }).map { (name, amount) ->
    buildJsonObject {
        put("name", name)
        put("amount", amount)
        put("balanceList", JsonArray(if (amount > 0) listOf(buildJsonObject {
            put("amount", amount)
            put("expiredAt", "${java.time.LocalDate.now(java.time.ZoneOffset.UTC).year}-12-31T23:59:59.000Z")
        }) else emptyList()))
    }
})

private fun Call.ids(name: String): List<Int> = (body[name] as? JsonArray)?.map {
    (it as? JsonPrimitive)?.content?.toIntOrNull() ?: throw ApiError(400, "$name must hold ids", "validation_error")
}?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "$name is required", "validation_error")

fun cardRoutes(server: WalletServer) {
    val store = server.store
    /** A card as the wallet lists it: with its program and wallet id. */
    fun listedCardJson(card: Card) = JsonObject(cardJson(card) + ("program" to programJson(card.program)) +
        ("walletId" to JsonPrimitive(card.id)) + ("isRegister" to JsonPrimitive(card.isNew)))

    fun anyCard(ref: String) = store.cards.firstOrNull { it.number == ref.replace(" ", "") || it.id.toString() == ref }
        ?: throw ApiError(404, "Card not found", "card_not_found")

    server.route("POST", "{path}/cards/list", Auth.BEARER) { call ->
        JsonArray(store.cardsOf(call.user).map(::listedCardJson))
    }

    server.route("POST", "{path}/cards/activation", Auth.BEARER) { call ->
        val card = anyCard(call.need("cardNumber"))
        if (card.ownerId != null && card.ownerId != call.user.id) throw ApiError(409, "This card is already associated with another account", "card_associated")
        val pin = call.need("pin")
        if (pin != card.pin && pin != card.activationTokens[call.user.id]) throw ApiError(400, "Invalid PIN", "invalid_pin")
        card.activationTokens.remove(call.user.id)
        card.status = "active"
        buildJsonObject {
            put("success", true)
            put("card", cardJson(card))
        }
    }

    server.route("POST", "{path}/cards", Auth.BEARER) { call ->
        val user = call.user
        val card = anyCard(call.need("cardId"))
        if (card.ownerId != null && card.ownerId != user.id) throw ApiError(409, "This card is already associated with another account", "card_associated")
        if (card.ownerId == null) {
            card.ownerId = user.id
            card.status = "active"
            card.group = "default"
            card.isNew = true
            store.notify(user, "Card added", "${card.program.name} card ${card.number} is now in your wallet.", appLink("card/${card.number}/${card.id}"))
            // A card issued from a member's referral code earns that member's card the program's
            // referral reward, once per referred card and once per friend.
            val referrer = store.cards.firstOrNull { it.id == card.referredBy }
            val points = store.referralRewards[card.program.id]
            if (referrer != null && points != null && store.transactions.none { it.card == referrer && it.name == "Referral ${card.number}" } &&
                store.cards.none { it !== card && it.referredBy == referrer.id && it.ownerId == user.id }) {
                store.book(referrer, "topupPoint", "Referral ${card.number}", points.toDouble())
            }
        }
        call.str("name")?.takeIf { it.isNotBlank() }?.let { card.nickname = it.trim() }
        cardDetail(store, card, user)
    }

    server.route("PATCH", "{path}/cards/change_pin", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.str("cardNumber") ?: call.need("cardId"))
        val pin = call.need("pin")
        if (!pin.all(Char::isDigit) || pin.length != 6) throw ApiError(400, "The PIN must be 6 digits", "validation_error")
        if (pin == card.pin) throw ApiError(400, "The new PIN must differ from the current one", "validation_error")
        card.pin = pin
        cardJson(card)
    }

    // Wallet ids name cards and e-vouchers alike.
    fun walletItems(call: Call): List<Any> = call.ids("walletIds").map { id ->
        store.cardsOf(call.user).firstOrNull { it.id == id } ?: store.vouchersOf(call.user).firstOrNull { it.id == id }
            ?: throw ApiError(404, "Wallet item $id not found", "not_found")
    }

    server.route("POST", "{path}/wallets/move_group", Auth.BEARER) { call ->
        val group = call.need("group")
        if (group !in GROUPS) throw ApiError(400, "Unknown group: $group", "validation_error")
        JsonArray(walletItems(call).map { item ->
            when (item) {
                is Card -> item.group = group
                is Voucher -> item.group = group
            }
            buildJsonObject {
                put("id", if (item is Card) item.id else (item as Voucher).id)
                put("group", group)
                put("type", if (item is Card) "card" else "voucher")
            }
        })
    }

    server.route("POST", "{path}/wallets/deassociate", Auth.BEARER) { call ->
        walletItems(call).forEach { item ->
            when (item) {
                is Card -> {
                    item.ownerId = null
                    item.isNew = false
                    item.nickname = null
                    item.group = "default"
                    item.customer = null
                    item.activationTokens.clear()
                }
                is Voucher -> item.removed = true
            }
        }
        buildJsonObject { put("success", true) }
    }

    // The customer form of a card in the caller's wallet: register once, then update.
    fun customerForm(call: Call, update: Boolean): JsonObject {
        val card = store.ownCard(call.user, call.param("card_no"))
        if (update != (card.customer != null)) {
            throw ApiError(409, if (update) "Register the customer first" else "The customer is already registered", "customer_state")
        }
        val fields = listOf("name", "email", "phone", "birthday", "sex", "city").mapNotNull { key -> call.str(key)?.let { key to it } } +
            (call.body["formData"] as? JsonArray).orEmpty().mapNotNull { entry ->
                val data = entry as? JsonObject ?: return@mapNotNull null
                val key = (data["key"] as? JsonPrimitive)?.content ?: return@mapNotNull null
                (data["value"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.let { key to it.content }
            }
        // The required fields of the program's registration form, or without one each field of its customer rules.
        val program = card.program
        val required = if (program.registrationFields.isEmpty()) program.customerRules.map { it to it }
            else program.registrationFields.filter { it.isRequired }.map { it.name to it.label }
        required.firstOrNull { (name, _) -> fields.none { (key, value) -> key == name && value.isNotBlank() } }
            ?.takeIf { !update }?.let { (_, label) -> throw ApiError(400, "$label is required", "validation_error") }
        card.customer = (card.customer.orEmpty() + fields).toMutableMap()
        return buildJsonObject { put("success", true) }
    }
    server.route("POST", "{path}/cards/{card_no}/register_customer", Auth.BEARER) { customerForm(it, update = false) }
    server.route("POST", "{path}/cards/{card_no}/update_customer", Auth.BEARER) { customerForm(it, update = true) }

    // Card lookup by number (scanned or typed); an unowned card shows no user.
    server.route("GET", "{path}/cards/{no}", Auth.BEARER) { call ->
        val card = anyCard(call.param("no"))
        if (card.ownerId == call.user.id) card.isNew = false
        cardDetail(store, card, call.user)
    }

    server.route("GET", "{path}/search", Auth.BEARER) { call ->
        val term = call.query["term"]?.trim().orEmpty()
        if (term.isEmpty()) throw ApiError(400, "term is required", "validation_error")
        val cards = store.cardsOf(call.user).filter {
            it.number.contains(term) || (it.nickname ?: it.program.name).contains(term, ignoreCase = true)
        }
        buildJsonObject { put("cards", JsonArray(cards.map(::listedCardJson))) }
    }

    // A referral code belongs to a member's card; scanning it issues the scanner a new card of
    // the same program, which the app then adds like a typed number. A retried request with the
    // same idempotency key, or a friend who already holds a card from this code, gets the same card.
    val scans = mutableMapOf<String, Card>()
    server.route("POST", "{path}/cards/scan", Auth.BEARER) { call ->
        val user = call.user
        val key = call.header("idempotency-key")
        val card = key?.let { scans[it] } ?: run {
            val referrer = store.cards.firstOrNull { it.referralCode.equals(call.need("code").trim(), ignoreCase = true) && it.ownerId != null }
                ?: throw ApiError(404, "Unknown referral code", "referral_not_found")
            if (referrer.ownerId == user.id) throw ApiError(400, "You can't use your own referral code", "own_referral")
            store.cards.firstOrNull { it.referredBy == referrer.id && it.ownerId == user.id } ?: store.issueCard(referrer.program).also {
                it.referredBy = referrer.id
                if (key != null) scans[key] = it
            }
        }
        buildJsonObject {
            put("success", true)
            putJsonObject("card") { put("cardNumber", card.number) }
        }
    }

    // Cards issued from the caller's referral codes: pending until added to a wallet, then
    // registered, and counted as a purchase once they have a transaction.
    fun referrals(call: Call): List<Card> {
        val program = call.str("program")
        val own = store.cardsOf(call.user).filter { program == null || it.program.id.toString() == program }.map { it.id }
        return store.cards.filter { it.referredBy in own }
    }

    server.route("POST", "{path}/cards/referrals_count", Auth.BEARER) { call ->
        val cards = referrals(call)
        buildJsonObject {
            put("pending", cards.count { it.ownerId == null })
            put("registered", cards.count { it.ownerId != null })
            put("purchase", cards.count { card -> store.transactions.any { it.card == card } })
        }
    }

    server.route("POST", "{path}/cards/referrals", Auth.BEARER) { call ->
        JsonArray(referrals(call).filter { it.ownerId != null }.map { card ->
            buildJsonObject {
                put("name", store.accounts.firstOrNull { it.id == card.ownerId }?.name)
                put("cardNumber", card.number)
                put("createdAt", card.createdAt)
            }
        })
    }
}

/** The date the current level period ends (the year's end), by which points count for the next level. */
fun levelPeriodEnd(): String = java.time.LocalDate.now(java.time.ZoneOffset.UTC).withDayOfYear(1).plusYears(1).minusDays(1)
    .format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy", java.util.Locale.ENGLISH))

/** The card's level: the highest of its program's levels that its points reach, with every level as a category. */
fun levelJson(card: Card): JsonElement {
    val tiers = card.program.levels
    val current = tiers.lastOrNull { it.requiredPoints <= card.balance } ?: return JsonNull
    return buildJsonObject {
        put("id", current.id)
        put("name", current.name)
        put("categories", JsonArray(tiers.map { tier ->
            buildJsonObject {
                put("id", tier.id)
                put("name", tier.name)
                put("color", tier.color)
                put("reached", tier.requiredPoints <= card.balance)
                put("requiredPoints", tier.requiredPoints)
                put("threshold", tier.threshold)
                put("isCollect", true)
            }
        }))
    }
}

/**
 * What a card may do now: an active card that has not expired is usable, and redeeming needs the
 * program's catalog to hold items.
 */
fun cardConditions(store: Store, card: Card) = buildJsonObject {
    val expired = card.expiresAt?.isBefore(java.time.Instant.now()) == true
    put("isActive", card.status == "active" && !expired)
    put("isSuspended", card.status == "suspended")
    put("isExpired", expired)
    put("isPointProgram", true)
    put("isBalanceEnabled", true)
    put("isTransactionAllowed", card.ownerId != null)
    put("isRedeemAllowed", store.items.any { it.program == card.program })
    store.programConditions[card.program.id].orEmpty().forEach { put(it, card.status == "active" && !expired) }
}

