// Part of the replacement backend (see WalletServer.kt): digital items and buy-back. A card's
// owner sells points back to a bank account within the program's limits; the buy-back is booked
// as a transaction and the account is kept for the next one.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A bank account a buy-back paid out to; image is the ID card photo sent with it. */
class BankAccount(val bank: String, val number: String, val holder: String, val phone: String, val email: String, val image: String)

/** A mobile provider's data package. */
class DataPackage(val id: Int, val provider: String, val name: String, val price: Double, val description: String)

/** The "Buy back" category of the programs that buy points back (none without a rule). */
fun digitalCategories(store: Store, programId: String?, position: Int) =
    store.programs.filter { (programId == null || it.id.toString() == programId) && it.id in store.buybackLimits }.map {
        buildJsonObject {
            put("id", it.id * 1000)
            put("name", "Buy back")
            put("type", "Buy back")
            put("position", position)
        }
    }

fun digitalRoutes(server: WalletServer) {
    val store = server.store

    fun bankAccountJson(account: BankAccount) = buildJsonObject {
        put("name", account.bank)
        put("number", account.number)
        put("holder", account.holder)
        put("phone", account.phone)
        put("email", account.email)
        put("image", account.image)
    }

    fun provider(phone: String) = store.phoneProviders[phone.take(4)]

    // The provider whose numbers start as the phone does.
    server.route("GET", "{path}/digital/provider", Auth.BEARER) { call ->
        val phone = call.query["phone"].orEmpty()
        val provider = provider(phone) ?: throw ApiError(404, "No provider uses numbers like $phone", "provider_not_found")
        buildJsonObject { put("provider", provider) }
    }

    // The data packages of the number's provider.
    server.route("GET", "{path}/digital/packages", Auth.BEARER) { call ->
        val phone = call.query["phone"].orEmpty()
        val provider = provider(phone) ?: throw ApiError(404, "No provider uses numbers like $phone", "provider_not_found")
        JsonArray(store.dataPackages.filter { it.provider == provider }.map {
            buildJsonObject {
                put("id", it.id)
                put("name", it.name)
                put("price", it.price)
                put("stock", 1000)
                put("description", it.description)
            }
        })
    }

    server.route("GET", "{path}/digital/saved_numbers", Auth.BEARER) { call ->
        JsonArray(store.savedNumbers[call.user.id to call.query["type"].orEmpty()].orEmpty().map(::JsonPrimitive))
    }

    // A number bought for is kept, latest first, five of each kind: a mobile number of a known
    // provider for phone credit, an 11 or 12 digit meter number for electricity, a mobile number
    // for an e-wallet.
    server.route("POST", "{path}/digital/saved_numbers", Auth.BEARER) { call ->
        val type = call.need("type")
        val number = call.need("number")
        when (type) {
            "pulsa", "data" -> provider(number) ?: throw ApiError(400, "No provider uses numbers like $number", "provider_not_found")
            "pln" -> if (number.length !in 11..12 || !number.all { it.isDigit() }) throw ApiError(400, "A meter number has 11 or 12 digits", "validation_error")
            "ewallet" -> if (!number.startsWith("08") || number.length !in 10..13) throw ApiError(400, "An e-wallet goes by a mobile number (08...)", "validation_error")
            else -> throw ApiError(400, "Unknown kind $type", "validation_error")
        }
        val numbers = store.savedNumbers.getOrPut(call.user.id to type) { mutableListOf() }
        numbers.remove(number)
        numbers.add(0, number)
        while (numbers.size > 5) numbers.removeAt(numbers.lastIndex)
        JsonArray(numbers.map(::JsonPrimitive))
    }

    server.route("GET", "{path}/buyback/banks", Auth.BEARER) { _ -> JsonArray(store.banks.map(::JsonPrimitive)) }

    // The card's limits, the accounts its owner was paid to (latest first) and the owner's contact.
    server.route("GET", "{path}/buyback/info", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.query["cardId"] ?: throw ApiError(400, "cardId is required", "validation_error"))
        val limits = store.buybackLimits[card.program.id] ?: throw ApiError(400, "${card.program.name} buys no points back", "buyback_closed")
        buildJsonObject {
            put("minAmount", limits.start)
            put("maxAmount", minOf(limits.endInclusive, card.balance))
            put("accounts", JsonArray(store.bankAccounts[call.user.id].orEmpty().map(::bankAccountJson)))
            put("phone", call.user.phoneNumber?.let { "${call.user.countryCode.orEmpty()}$it" })
            put("email", call.user.email)
        }
    }

    server.route("POST", "{path}/transactions/create_buyback", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.need("cardId"))
        val limits = store.buybackLimits[card.program.id] ?: throw ApiError(400, "${card.program.name} buys no points back", "buyback_closed")
        val amount = call.need("fee").toDoubleOrNull() ?: throw ApiError(400, "fee must be a number", "validation_error")
        if (amount < limits.start) throw ApiError(400, "The least you can sell back is ${limits.start.toLong()} ${card.program.pointName}", "below_minimum")
        if (amount > limits.endInclusive) throw ApiError(400, "The most you can sell back at once is ${limits.endInclusive.toLong()} ${card.program.pointName}", "above_maximum")
        val image = call.need("imagePath")
        if (store.objects.keys.none { image.endsWith("/$it") }) throw ApiError(400, "Upload a photo of your ID card", "id_card_missing")
        val account = BankAccount(call.need("accountName"), call.need("accountNumber"), call.need("accountHolder"), call.need("phone"), call.need("email"), image)
        if (!account.number.all { it.isDigit() }) throw ApiError(400, "A bank account number has digits only", "validation_error")
        val transaction = store.book(card, "BuyBack", "Buy-back to ${account.bank} ${account.number}", -amount)
        store.bankAccounts.getOrPut(call.user.id) { mutableListOf() }.run {
            removeAll { it.bank == account.bank && it.number == account.number }
            add(0, account)
        }
        buildJsonObject {
            put("id", transaction.id)
            put("order", buildJsonObject { put("id", transaction.trxNo) })
        }
    }
}
