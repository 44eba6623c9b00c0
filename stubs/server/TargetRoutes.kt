// Part of the replacement backend (see WalletServer.kt): a card's target missions by cycle and
// period (the card detail's missions section), and what the card has achieved of each.
package server

import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val MISSIONS = "{path}/cards/{card_no}/channel-incentives/missions"
private val CYCLES = listOf("monthly", "quarterly", "yearly")

/** The cycles of a program's target missions, shortest first. */
fun missionCycles(store: Store, program: Program): List<String> =
    CYCLES.filter { cycle -> store.targetMissions.any { it.program == program && it.cycle == cycle } }

fun targetRoutes(server: WalletServer) {
    val store = server.store
    fun Call.cycle(): String = query["cycle"]?.takeIf { it in CYCLES } ?: throw ApiError(400, "cycle is invalid", "validation_error")

    server.route("GET", "$MISSIONS/periods/active-today", Auth.BEARER) { call ->
        store.ownCard(call.user, call.param("card_no"))
        buildJsonObject { put("period", periodKey(call.cycle(), LocalDate.now(ZoneOffset.UTC))) }
    }

    // Every period of the year in the cycle, in order.
    server.route("GET", "$MISSIONS/periods", Auth.BEARER) { call ->
        store.ownCard(call.user, call.param("card_no"))
        val year = call.queryInt("year", LocalDate.now(ZoneOffset.UTC).year)
        val cycle = call.cycle()
        val starts = when (cycle) {
            "yearly" -> listOf(1)
            "quarterly" -> listOf(1, 4, 7, 10)
            else -> (1..12).toList()
        }
        JsonArray(starts.map { JsonPrimitive(periodKey(cycle, LocalDate.of(year, it, 1))) })
    }

    // The card's missions of one period; what it has achieved is the points it holds.
    server.route("GET", MISSIONS, Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        val cycle = call.cycle()
        val period = call.query["period"].orEmpty()
        val missions = store.targetMissions.filter { it.program == card.program && it.cycle == cycle && it.period == period }
        buildJsonObject {
            put("data", JsonArray(missions.map { mission ->
                buildJsonObject {
                    put("id", mission.id)
                    put("title", mission.title)
                    put("achieved", card.balance)
                    put("target", mission.target)
                    put("unit", card.program.pointName)
                    put("progress", minOf(100.0, card.balance * 100 / mission.target))
                }
            }))
        }
    }
}
