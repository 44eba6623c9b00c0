// Part of the replacement backend (see WalletServer.kt): a card's target missions by cycle and
// period (the card detail's missions section, the target history and a target's detail), and what
// the card has achieved of each: the points it earned within the period.
package server

import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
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

/** The first and last day of the period that a key names ("2026", "2026-Q4", "2026-12"). */
fun periodDates(key: String): Pair<LocalDate, LocalDate> {
    val year = key.substringBefore('-').toInt()
    val part = key.substringAfter('-', "")
    val (first, months) = when {
        part.isEmpty() -> 1 to 12L
        part.startsWith("Q") -> (part.drop(1).toInt() - 1) * 3 + 1 to 3L
        else -> part.toInt() to 1L
    }
    val start = LocalDate.of(year, first, 1)
    return start to start.plusMonths(months).minusDays(1)
}

/** The points the card earned from the first to the last day. */
fun earned(store: Store, card: Card, days: Pair<LocalDate, LocalDate>): Double = store.transactions.filter {
    it.card == card && it.point > 0 && LocalDate.ofInstant(Instant.parse(it.createdAt), ZoneOffset.UTC) in days.first..days.second
}.sumOf { it.point }

/** A reached target is completed; one whose period ended short of it failed; else it is ongoing. */
fun targetStatus(achieved: Double, mission: TargetMission): String = when {
    achieved >= mission.target -> "completed"
    periodDates(mission.period).second < LocalDate.now(ZoneOffset.UTC) -> "failed"
    else -> "ongoing"
}

private val DAY = DateTimeFormatter.ofPattern("dd MMM yyyy")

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

    // The years and, in a year, the cycles that the card's program has targets in, newest first.
    server.route("GET", "$MISSIONS/years", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        JsonArray(store.targetMissions.filter { it.program == card.program }.map { it.period.take(4) }.distinct().sortedDescending().map(::JsonPrimitive))
    }

    server.route("GET", "$MISSIONS/cycles", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        val year = call.queryInt("year", LocalDate.now(ZoneOffset.UTC).year).toString()
        JsonArray(missionCycles(store, card.program).filter { cycle ->
            store.targetMissions.any { it.program == card.program && it.cycle == cycle && it.period.startsWith(year) }
        }.map(::JsonPrimitive))
    }

    // The card's targets, of a cycle, period, year and status where given, newest period first,
    // a page (from 1) at a time.
    server.route("GET", MISSIONS, Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        val cycle = call.query["cycle"].orEmpty().ifEmpty { null }?.let { call.cycle() }
        val period = call.query["period"].orEmpty()
        val year = call.query["year"]
        val status = call.query["status"].orEmpty()
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("perPage", 10).coerceIn(1, 100)
        val missions = store.targetMissions.filter {
            it.program == card.program && (cycle == null || it.cycle == cycle) && (period.isEmpty() || it.period == period) &&
                (year == null || it.period.startsWith(year))
        }.sortedByDescending { periodDates(it.period).second }
            .map { it to earned(store, card, periodDates(it.period)) }
            .filter { (mission, achieved) -> status.isEmpty() || targetStatus(achieved, mission) == status }
        buildJsonObject {
            put("data", JsonArray(missions.drop((page - 1) * perPage).take(perPage).map { (mission, achieved) ->
                buildJsonObject {
                    put("id", mission.id)
                    put("title", mission.title)
                    put("achieved", achieved)
                    put("target", mission.target)
                    put("unit", card.program.pointName)
                    put("progress", minOf(100.0, achieved * 100 / mission.target))
                    put("cycle", mission.cycle)
                    put("period", mission.period)
                }
            }))
        }
    }

    // A target of the card's program: its period, what the card achieved of it, and, for a
    // quarter or a year, what it achieved in each month (and each quarter of a year).
    server.route("GET", "$MISSIONS/{mission_id}", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("card_no"))
        val mission = store.targetMissions.firstOrNull { it.id.toString() == call.param("mission_id") && it.program == card.program }
            ?: throw ApiError(404, "Target not found", "mission_not_found")
        val (start, end) = periodDates(mission.period)
        val achieved = earned(store, card, start to end)
        fun parts(cycle: String, count: Int) = JsonArray((0 until count).map { i ->
            val key = periodKey(cycle, start.plusMonths(i * if (cycle == "quarterly") 3L else 1L))
            buildJsonObject {
                put("period", key)
                put("achieved", earned(store, card, periodDates(key)))
                put("target", mission.target / count)
            }
        })
        buildJsonObject {
            put("title", mission.title)
            put("description", mission.description)
            put("imageUrl", mission.imageUrl)
            put("cycle", mission.cycle)
            put("startDate", if (mission.cycle == "yearly") mission.period else DAY.format(start))
            put("endDate", if (mission.cycle == "yearly") null else DAY.format(end))
            put("unit", card.program.pointName)
            put("achieved", achieved)
            put("target", mission.target)
            put("progress", minOf(100.0, achieved * 100 / mission.target))
            put("status", targetStatus(achieved, mission))
            put("rewards", JsonArray(mission.rewards.map(::JsonPrimitive)))
            put("achievementDetail", buildJsonObject {
                when (mission.cycle) {
                    "yearly" -> { put("monthly", parts("monthly", 12)); put("quarterly", parts("quarterly", 4)) }
                    "quarterly" -> put("monthly", parts("monthly", 3))
                }
            })
        }
    }
}
