// Part of the replacement backend (see WalletServer.kt): channel-incentive mission activities. A
// card joins its program's running missions (init), answers each task's questions (submit); a task
// that needs approval waits for the merchant's review (reviewTask). Each approved task earns its
// points, and the mission's points come once every task is approved.
package server

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val BASE = "{path}/cards/{cardNumber}/channel-incentives/mission-activities"

/** In the app's date format, with milliseconds. */
private val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC)

private fun rewardJson(program: Program, points: Double) = buildJsonObject {
    put("amount", points)
    put("CardProgramId", program.id)
    put("rewardType", "point")
    put("rewardValue", points.toString())
    put("rewardName", program.pointName)
}

private fun rewardsJson(mission: Mission) = JsonArray(listOf(rewardJson(mission.program, mission.rewardPoints)))

private fun taskRewardsJson(mission: Mission, task: MissionTask) =
    JsonArray(listOfNotNull(task.rewardPoints.takeIf { it > 0 }?.let { rewardJson(mission.program, it) }))

private fun ended(mission: Mission) = mission.endAt.isBefore(Instant.now())

/** done once every task is approved, failed when the mission ended before that. */
private fun status(member: MemberMission) = when {
    member.completed -> "done"
    ended(member.mission) -> "failed"
    else -> "ongoing"
}

/**
 * The merchant's review of a task waiting for approval: approving it books the task's points (and the
 * mission's, when it was the last one); a rejection gives the reason, and the card may answer again.
 */
fun Store.reviewTask(member: MemberMission, taskId: Int, approved: Boolean, reason: String? = null) {
    check(member.statuses[taskId] == "pending") { "task $taskId is not waiting for review" }
    if (approved) approve(member, member.mission.tasks.first { it.id == taskId })
    else {
        member.statuses[taskId] = "rejected"
        member.reasons[taskId] = reason.orEmpty()
    }
}

private fun Store.approve(member: MemberMission, task: MissionTask) {
    member.statuses[task.id] = "approved"
    if (task.rewardPoints > 0) book(member.card, "topupPoint", task.name, task.rewardPoints)
    if (member.completed) {
        book(member.card, "topupPoint", member.mission.name, member.mission.rewardPoints)
        accounts.firstOrNull { it.id == member.card.ownerId }?.let { owner ->
            notify(owner, "Mission complete", "You finished \"${member.mission.name}\" and got ${member.mission.rewardPoints} ${member.mission.program.pointName}.")
        }
    }
}

fun missionRoutes(server: WalletServer) {
    val store = server.store
    fun members(call: Call) = store.ownCard(call.user, call.param("cardNumber")).let { card -> store.memberMissions.filter { it.card == card } }
    fun member(call: Call) = members(call).firstOrNull { it.id.toString() == call.param("missionId") }
        ?: throw ApiError(404, "Mission not found", "mission_not_found")
    fun task(call: Call, member: MemberMission) = member.mission.tasks.firstOrNull { it.id.toString() == call.param("taskId") }
        ?: throw ApiError(404, "Task not found", "task_not_found")

    server.route("POST", "$BASE/init", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("cardNumber"))
        val now = Instant.now()
        val joined = store.missions.filter { mission ->
            mission.program == card.program && !mission.startAt.isAfter(now) && !ended(mission) &&
                store.memberMissions.none { it.card == card && it.mission == mission }
        }.onEach { store.memberMissions += MemberMission(store.newId(), card, it) }
        buildJsonObject {
            put("success", true)
            put("message", "${joined.size} new missions")
        }
    }

    // isExpired=true lists the missions that have ended (the history), false the running ones.
    server.route("GET", BASE, Auth.BEARER) { call ->
        val keyword = call.query["keyword"].orEmpty()
        val expired = call.query["isExpired"]?.toBooleanStrictOrNull()
        val all = members(call).filter { it.mission.name.contains(keyword, ignoreCase = true) && (expired == null || ended(it.mission) == expired) }
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val perPage = call.queryInt("perPage", 10).coerceIn(1, 100)
        buildJsonObject {
            put("count", all.size)
            put("page", page)
            put("perPage", perPage)
            put("data", JsonArray(all.drop((page - 1) * perPage).take(perPage).map { member ->
                buildJsonObject {
                    put("id", member.id)
                    put("status", status(member))
                    put("activityMission", buildJsonObject {
                        put("id", member.mission.id)
                        put("name", member.mission.name)
                        put("description", member.mission.description)
                        put("startAt", DATE.format(member.mission.startAt))
                        put("endAt", DATE.format(member.mission.endAt))
                        put("isRewardable", !member.completed)
                        put("rewards", rewardsJson(member.mission))
                        put("totalChallenge", member.mission.tasks.size)
                        put("totalChallengeDone", member.statuses.count { it.value == "approved" })
                    })
                }
            }))
        }
    }

    server.route("GET", "$BASE/{missionId}", Auth.BEARER) { call ->
        val member = member(call)
        buildJsonObject {
            put("id", member.id)
            put("activityMissionId", member.mission.id)
            put("name", member.mission.name)
            put("description", member.mission.description)
            put("startAt", DATE.format(member.mission.startAt))
            put("endAt", DATE.format(member.mission.endAt))
            put("status", status(member))
            put("active", !ended(member.mission))
            put("Rewards", JsonArray(listOf(buildJsonObject {
                put("amount", member.mission.rewardPoints.toInt())
                put("CardProgramId", member.mission.program.id)
                put("rewardType", "point")
            })))
            put("Challenges", JsonArray(member.mission.tasks.map { task ->
                buildJsonObject {
                    put("id", task.id)
                    put("name", task.name)
                    put("startAt", DATE.format(member.mission.startAt))
                    put("endAt", DATE.format(member.mission.endAt))
                    put("needApproval", task.needApproval)
                    put("status", member.statuses[task.id])
                    put("rewards", taskRewardsJson(member.mission, task))
                }
            }))
        }
    }

    server.route("GET", "$BASE/{missionId}/challenges/{taskId}", Auth.BEARER) { call ->
        val member = member(call)
        val task = task(call, member)
        buildJsonObject {
            put("id", task.id)
            put("name", task.name)
            put("needApproval", task.needApproval)
            put("startAt", DATE.format(member.mission.startAt))
            put("endAt", DATE.format(member.mission.endAt))
            put("taskType", "survey")
            put("rewards", taskRewardsJson(member.mission, task))
            put("Question", JsonArray(task.questions.mapIndexed { index, question ->
                buildJsonObject {
                    put("id", question.id.toString())
                    put("name", question.text)
                    put("type", question.type)
                    put("isRequired", true)
                    put("position", index)
                    put("Labels", buildJsonObject { put("en", buildJsonObject { put("label", question.text) }) })
                    put("Options", JsonArray(question.options.mapIndexed { i, option ->
                        buildJsonObject {
                            put("id", "${question.id}-$i")
                            put("value", option)
                            put("position", i)
                        }
                    }))
                }
            }))
            put("MemberActivityMissionTask", buildJsonObject {
                put("status", member.statuses[task.id])
                put("reason", member.reasons[task.id])
                put("MemberActivityMissionTaskSubmissions", JsonArray(member.submissions[task.id].orEmpty().map { (id, answer) ->
                    buildJsonObject {
                        put("QuestionId", id.toString())
                        put("answer", answer)
                        put("questionText", task.questions.first { it.id == id }.text)
                        put("questionType", task.questions.first { it.id == id }.type)
                    }
                }))
            })
        }
    }

    server.route("POST", "$BASE/{missionId}/challenges/{taskId}/submit", Auth.BEARER) { call ->
        val member = member(call)
        val task = task(call, member)
        if (ended(member.mission)) throw ApiError(400, "This mission has ended", "mission_ended")
        when (member.statuses[task.id]) {
            "approved" -> throw ApiError(400, "This task is already done", "task_done")
            "pending" -> throw ApiError(400, "Your answer to this task is still being reviewed", "task_pending")
        }
        val answers = (call.body["Submissions"] as? JsonArray).orEmpty().associate { submission ->
            val fields = submission.jsonObject
            fields["QuestionId"]?.jsonPrimitive?.content?.toIntOrNull() to fields["answer"]?.jsonPrimitive?.content.orEmpty()
        }
        task.questions.forEach { question ->
            if (!question.accepts(answers[question.id].orEmpty())) throw ApiError(400, "Please answer: ${question.text}", "validation_error")
        }
        member.submissions[task.id] = task.questions.associate { it.id to answers.getValue(it.id) }
        member.reasons.remove(task.id)
        if (task.needApproval) member.statuses[task.id] = "pending" else store.approve(member, task)
        buildJsonObject {
            put("success", true)
            put("message", if (member.completed) "Mission complete" else "Task submitted")
        }
    }
}
