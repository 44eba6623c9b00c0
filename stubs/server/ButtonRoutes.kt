// Part of the replacement backend (see WalletServer.kt): the action buttons a program's cards show
// on their detail, and claiming the points of a purchase made outside the app.
package server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** The app reads a button's kind and in-app action by its class names. */
private const val MENU = "com.eldarel.wallet.datasource.db.cache.entity.CardDetail.Menu"

/** The card's program's buttons, or null when the program leaves them to the app. */
fun menusJson(store: Store, card: Card): JsonElement {
    val menus = store.programMenus[card.program.id]?.takeIf { it.isNotEmpty() } ?: return JsonNull
    return JsonArray(menus.map { menu ->
        buildJsonObject {
            putJsonObject("type") {
                if (menu.link != null) {
                    put("type", "$MENU.Type.ExternalLink")
                    put("url", menu.link)
                } else {
                    put("type", "$MENU.Type.InApp")
                    putJsonObject("key") { put("type", "$MENU.Key.${menu.action}") }
                }
            }
            put("key", menu.key)
            put("title", menu.title)
            put("url", menu.icon)
            put("isVisible", menu.isVisible)
        }
    })
}

fun buttonRoutes(server: WalletServer) {
    val store = server.store

    // A purchase's number and code earn its points for the card once.
    server.route("POST", "{path}/cards/{no}/claim_external_transaction", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("no"))
        val number = call.need("transaction_number")
        val code = call.need("unique_code")
        val purchase = store.externalTransactions.firstOrNull { it.number == number && it.code == code }
            ?: throw ApiError(400, "Transaction is not valid", "invalid_transaction")
        if (purchase.claimedBy != null) throw ApiError(400, "Code has been used", "code_used")
        purchase.claimedBy = card
        card.balance += purchase.amount
        buildJsonObject {
            putJsonObject("transaction") {
                put("amount", purchase.amount)
                put("unit", card.program.pointName)
            }
        }
    }
}
