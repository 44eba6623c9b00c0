// Part of the replacement backend (see WalletServer.kt): open memberships (programs anyone may
// join by a form, which issues a card into the wallet), regions, the map's place directory, shipping
// addresses, policy links and card banners.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * The open-membership form: field name, type, required. A free membership also asks for a photo of
 * the member's ID card (a paid one knows its member by the payment): the answer is the address of
 * the file the app put in the object store.
 */
private val JOIN_FORM = listOf(Triple("name", "text", true), Triple("email", "email", true), Triple("birthday", "date", false))
private val ID_CARD = Triple("upload_id_card", "file", true)

fun membershipRoutes(server: WalletServer) {
    val store = server.store
    fun open() = store.programs.filter { it.openCategory != null }
    fun program(call: Call) = open().firstOrNull { it.id.toString() == call.param("id") }
        ?: throw ApiError(404, "Membership not found", "membership_not_found")
    fun memberCard(call: Call, program: Program) = store.cardsOf(call.user).firstOrNull { it.program == program }
    fun joinForm(program: Program) = if (program.id in store.membershipPrices) JOIN_FORM else JOIN_FORM + ID_CARD

    fun rows(call: Call, programs: List<Program>, distance: (Program) -> Double? = { null }) = buildJsonObject {
        put("rows", JsonArray(programs.map { program ->
            buildJsonObject {
                put("id", program.id)
                put("categoryId", program.openCategory!!.id)
                put("categoryName", program.openCategory!!.name)
                put("merchantName", program.name)
                put("programId", program.id.toString())
                put("programName", program.name)
                put("customerBenefit", program.description)
                put("registered", memberCard(call, program) != null)
                put("distance", distance(program))
            }
        }))
    }
    server.route("GET", "{path}/open_memberships", Auth.BEARER) { rows(it, open()) }
    // Nearest first: a program's distance (m) is its nearest outlet's from lat/long; programs without outlets come last. Paged.
    server.route("GET", "{path}/open_memberships/near_me", Auth.BEARER) { call ->
        val lat = call.query["lat"]?.toDoubleOrNull()
        val lng = call.query["long"]?.toDoubleOrNull()
        val distance = { p: Program -> store.outlets.filter { it.program == p && lat != null && lng != null }.minOfOrNull { distanceMeters(lat!!, lng!!, it.latitude, it.longitude) } }
        val perPage = call.queryInt("per_page", 20).coerceAtLeast(1)
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        rows(call, open().sortedBy { distance(it) ?: Double.MAX_VALUE }.drop((page - 1) * perPage).take(perPage), distance)
    }

    server.route("GET", "{path}/open_memberships/{id}", Auth.BEARER) { call ->
        val program = program(call)
        val card = memberCard(call, program)
        buildJsonObject {
            put("id", program.id)
            put("formId", program.id)
            put("name", program.name)
            put("title", program.name)
            put("programName", program.name)
            put("merchant", program.name)
            put("subtitle", program.openCategory?.name)
            put("status", if (card != null) "registered" else "open")
            putJsonObject("landingPage") { put("description", program.description) }
            // The stores that take the card are its distributors'.
            putJsonObject("giftcardRule") {
                put("distributors", JsonArray(store.distributors[program.id].orEmpty().map { distributor ->
                    buildJsonObject {
                        put("id", distributor.id)
                        put("name", distributor.name)
                        put("code", distributor.code)
                    }
                }))
            }
            put("cardInfo", card?.let { buildJsonObject {
                put("cardDetail", it.number)
                put("walletId", it.id)
            } } ?: JsonNull)
            put("subscription", store.membershipPrices[program.id]?.let { price -> buildJsonObject {
                put("id", program.id)
                put("name", program.name)
                put("price", price)
                put("status", "new")
                put("subscriptionId", program.id)
                put("priceText", "$price/month")
                put("benefit", store.membershipBenefits[program.id])
            } } ?: JsonNull)
        }
    }

    server.route("GET", "{path}/open_memberships/{id}/form", Auth.BEARER) { call ->
        val program = program(call)
        val joined = memberCard(call, program) != null
        buildJsonObject {
            put("isReadOnly", joined)
            put("joinRequested", joined)
            // A paid membership is joined through its payment's page; the form opens the payment, once.
            if (store.membershipPrices.containsKey(program.id) && !joined) {
                val payment = store.membershipPayments.lastOrNull { it.account == call.user && it.program == program && it.status != "paid" && it.renewal == null }
                    ?: MembershipPayment(store.newId(), call.user, program).also { store.membershipPayments += it }
                put("url", "${server.baseUrl}pay/${payment.orderNo}")
                put("paymentId", payment.id.toString())
                put("orderId", payment.orderNo)
            }
            put("registrationForms", JsonArray(joinForm(program).mapIndexed { i, (name, type, required) ->
                buildJsonObject {
                    put("id", name)
                    put("name", name)
                    put("type", type)
                    put("order", i)
                    put("isRequired", required)
                    put("isReadOnly", joined)
                    putJsonObject("labels") { putJsonObject("en") { put("label", name.replace('_', ' ').replaceFirstChar(Char::uppercase)) } }
                }
            }))
        }
    }

    server.route("POST", "{path}/open_memberships/{id}/form", Auth.BEARER) { call ->
        val program = program(call)
        if (memberCard(call, program) != null) throw ApiError(409, "You are already a member of ${program.name}", "already_member")
        // The profile's fields come at the top of the request, the others among its formData.
        val formData = (call.body["formData"] as? JsonArray).orEmpty().associate {
            it.jsonObject.getValue("key").jsonPrimitive.content to it.jsonObject["value"]?.jsonPrimitive?.contentOrNull
        }
        val answers = joinForm(program).mapNotNull { (name, type, required) ->
            val value = (call.str(name) ?: formData[name])?.trim().orEmpty()
            if (required && value.isEmpty()) throw ApiError(400, "$name is required", "validation_error")
            if (type == "file" && value.isNotEmpty() && store.objects.keys.none { value.endsWith("/$it") }) {
                throw ApiError(400, "The file for $name was not uploaded", "validation_error")
            }
            value.takeIf { it.isNotEmpty() }?.let { name to it }
        }.toMap()
        if (!EMAIL.matches(answers.getValue("email"))) throw ApiError(400, "Invalid email address", "validation_error")
        val card = store.issueCard(program).apply {
            ownerId = call.user.id
            status = "active"
            customer = answers
            isNew = true
        }
        store.notify(call.user, "Welcome to ${program.name}", "Your ${program.name} card ${card.number} is in your wallet.", appLink("card/${card.number}/${card.id}"))
        buildJsonObject {
            put("success", true)
            put("message", "You joined ${program.name}")
            putJsonObject("params") {
                put("cardDetail", card.number)
                put("walletId", card.id)
            }
        }
    }

    // Regions, each level listing the children of the one above.
    fun children(parentId: String?) = JsonArray(store.regions.filter { it.parent?.id?.toString() == parentId }.map { region ->
        buildJsonObject {
            put("id", region.id)
            put("name", region.name)
            region.code?.let { put(if (region.parent == null) "code" else "postCode", it) }
        }
    })
    fun level(parentId: String) = buildJsonObject { put("data", children(parentId)) }
    server.route("GET", "{path}/countries", Auth.BEARER) { buildJsonObject { put("data", children(null)) } }
    server.route("GET", "{path}/countries/{countryId}/provinces", Auth.BEARER) { level(it.param("countryId")) }
    server.route("GET", "{path}/countries/{countryId}/provinces/{provinceId}/cities", Auth.BEARER) { level(it.param("provinceId")) }
    server.route("GET", "{path}/countries/{countryId}/provinces/{provinceId}/cities/{cityId}/suburbs", Auth.BEARER) { level(it.param("cityId")) }
    server.route("GET", "{path}/countries/{countryId}/provinces/{provinceId}/cities/{cityId}/suburbs/{suburbId}/areas", Auth.BEARER) {
        level(it.param("suburbId"))
    }
    // All cities of a country (by id or name), whatever their province.
    server.route("GET", "{path}/countries/{country}/listCity", Auth.BEARER) { call ->
        val country = store.regions.firstOrNull { it.parent == null && (it.id.toString() == call.param("country") || it.name.equals(call.param("country"), true)) }
            ?: throw ApiError(404, "Country not found", "not_found")
        JsonArray(store.regions.filter { it.parent?.parent == country }.map { city ->
            buildJsonObject {
                put("id", city.id)
                put("name", city.name)
                putJsonObject("province") {
                    put("id", city.parent!!.id)
                    put("name", city.parent.name)
                }
            }
        })
    }

    // The map's place directory (the Places stand-in): places whose name or address holds the input.
    fun place(it: MapPlace) = buildJsonObject {
        put("placeId", it.id)
        put("name", it.name)
        put("address", it.address)
        put("latitude", it.latitude)
        put("longitude", it.longitude)
    }
    server.route("GET", "maps/places/autocomplete", Auth.BASIC) { call ->
        val input = call.query["input"].orEmpty().trim()
        JsonArray(store.places.filter { input.isNotEmpty() && (it.name.contains(input, true) || it.address.contains(input, true)) }.map {
            buildJsonObject {
                put("placeId", it.id)
                put("primaryText", it.name)
                put("secondaryText", it.address)
            }
        })
    }
    server.route("GET", "maps/places/{placeId}", Auth.BASIC) { call ->
        place(store.places.firstOrNull { it.id == call.param("placeId") } ?: throw ApiError(404, "Place not found", "not_found"))
    }

    // Shipping addresses are kept as the app sends them.
    fun address(call: Call): Int {
        val id = call.param("id").toIntOrNull()
        if (id == null || store.addresses[id]?.first != call.user.id) throw ApiError(404, "Address not found", "not_found")
        return id
    }
    fun saved(id: Int) = JsonObject(store.addresses.getValue(id).second + ("id" to JsonPrimitive(id)))
    // A user has one default address: making one the default clears the flag on the others.
    fun keepOneDefault(user: Int, id: Int) {
        if (store.addresses.getValue(id).second["defaultAddress"]?.jsonPrimitive?.booleanOrNull != true) return
        store.addresses.filter { (other, entry) -> other != id && entry.first == user }.forEach { (other, entry) ->
            store.addresses[other] = user to JsonObject(entry.second + ("defaultAddress" to JsonPrimitive(false)))
        }
    }
    server.route("GET", "{path}/address", Auth.BEARER) { call ->
        JsonArray(store.addresses.filterValues { it.first == call.user.id }.keys.map(::saved))
    }
    server.route("POST", "{path}/address", Auth.BEARER) { call ->
        if (call.body.isEmpty()) throw ApiError(400, "The address is empty", "validation_error")
        val id = store.newId()
        store.addresses[id] = call.user.id to call.body
        keepOneDefault(call.user.id, id)
        saved(id)
    }
    server.route("PUT", "{path}/address/{id}", Auth.BEARER) { call ->
        val id = address(call)
        store.addresses[id] = call.user.id to JsonObject(store.addresses.getValue(id).second + call.body)
        keepOneDefault(call.user.id, id)
        saved(id)
    }
    server.route("DELETE", "{path}/address/{id}", Auth.BEARER) { call ->
        store.addresses.remove(address(call))
        buildJsonObject { put("success", true) }
    }

    // Policy documents live on this server; the two keys pick the country and the program.
    server.route("POST", "{path}/settings", Auth.BEARER) { call ->
        fun encode(text: String) = java.net.URLEncoder.encode(text, Charsets.UTF_8)
        val query = "?country=${encode(call.need("firstKey"))}&program=${encode(call.str("secondKey").orEmpty())}"
        buildJsonObject {
            put("termsLink", "${server.baseUrl}pages/terms$query")
            put("privacyLink", "${server.baseUrl}pages/privacy$query")
        }
    }

    // Banners promote what the card can still do: the perks it has not claimed yet.
    server.route("GET", "{path}/cards/{card_no}/banners", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        JsonArray(store.perks.filter { it.program == card.program && card.id !in it.claims }.map { perk ->
            buildJsonObject {
                put("id", perk.id)
                put("title", perk.name)
                put("link", "perks/${perk.id}")
            }
        })
    }
}

/**
 * The page of a paid membership's payment: a pending one shows its price with a Pay button, whose
 * POST pays it (as for orders, this server stands in for the gateway), issuing the card into the
 * member's wallet with the month's subscription, or, for a renewal, running its plan one more period.
 */
fun membershipPayPage(store: Store, payment: MembershipPayment, pay: Boolean): String {
    val program = payment.program
    val renewal = payment.renewal
    val price = renewal?.price ?: store.membershipPrices.getValue(program.id)
    if (payment.status == "pending" && pay) {
        payment.status = "paid"
        if (renewal != null) renewal.renew() else {
            val card = store.issueCard(program).apply {
                ownerId = payment.account.id
                status = "active"
                customer = mapOf("email" to payment.email!!)
                isNew = true
            }
            payment.card = card
            store.subscriptions[card.id] = CardSubscription(store.newId(), card, program.name, price).apply { paymentType = "virtual_account" }
            store.notify(payment.account, "Welcome to ${program.name}", "Your ${program.name} card ${card.number} is in your wallet.", appLink("card/${card.number}/${card.id}"))
        }
    }
    return when (payment.status) {
        "pending" -> "<h1>Pay $price</h1><p>${renewal?.run { "$name, $periodCount $period" } ?: "${program.name}, a month"}</p><form method=\"post\"><button>Pay</button></form>"
        "open" -> "<h1>${program.name}</h1><p>Send the membership form in the app first.</p>"
        else -> renewal?.run { "<h1>Paid</h1><p>Your $name runs until $endAt. You can return to the app.</p>" }
            ?: "<h1>Paid</h1><p>Your ${program.name} card ${payment.card!!.number} is in your wallet. You can return to the app.</p>"
    }
}
