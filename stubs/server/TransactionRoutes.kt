// Part of the replacement backend (see WalletServer.kt): the store rating a user gives one of
// their transactions (an order's rating is its transaction's); order and transaction detail show it.
package server

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun transactionRoutes(server: WalletServer) {
    val store = server.store

    server.route("POST", "{path}/stores/rating", Auth.BEARER) { call ->
        val id = call.need("transactionId")
        val trx = store.transactions.firstOrNull { it.id.toString() == id && it.card.ownerId == call.user.id }
            ?: throw ApiError(404, "Transaction not found", "not_found")
        val rating = call.need("rating").toIntOrNull()?.takeIf { it in 1..5 }
            ?: throw ApiError(400, "rating must be 1 to 5", "validation_error")
        trx.rating = rating
        buildJsonObject {
            put("transactionId", id)
            put("rating", rating)
        }
    }
}
