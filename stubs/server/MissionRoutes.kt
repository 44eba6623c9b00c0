// Part of the replacement backend (see WalletServer.kt): channel-incentive mission activities. A
// card joins its program's running missions (init), answers each task's questions (submit), and
// gets the mission's points once every task is done.
package server

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val BASE = "{path}/cards/{cardNumber}/channel-incentives/mission-activities"

private fun rewardsJson(mission: Mission) = JsonArray(listOf(buildJsonObject {
    put("amount", mission.rewardPoints)
    put("CardProgramId", mission.program.id)
    put("rewardType", "point")
    put("rewardValue", mission.rewardPoints.toString())
    put("rewardName", mission.program.pointName)
}))

private fun status(member: MemberMission) = if (member.completed) "completed" else "ongoing"

private fun taskStatus(member: MemberMission, task: MissionTask) = if (task.id in member.submissions) "completed" else "pending"

fun missionRoutes(server: WalletServer) {
    val store = server.store
    fun members(call: Call) = store.ownCard(call.user, call.param("cardNumber")).let { card -> store.memberMissions.filter { it.card == card } }
    fun member(call: Call) = members(call).firstOrNull { it.id.toString() == call.param("missionId") }
        ?: throw ApiError(404, "Mission not found", "mission_not_found")
    fun task(call: Call, member: MemberMission) = member.mission.tasks.firstOrNull { it.id.toString() == call.param("taskId") }
        ?: throw ApiError(404, "Task not found", "task_not_found")

    server.route("POST", "$BASE/init", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.param("cardNumber"))
        val now = Instant.now().toString()
        val joined = store.missions.filter { mission ->
            mission.program == card.program && mission.startAt <= now && now <= mission.endAt &&
                store.memberMissions.none { it.card == card && it.mission == mission }
        }.onEach { store.memberMissions += MemberMission(store.newId(), card, it) }
        buildJsonObject {
            put("success", true)
            put("message", "${joined.size} new missions")
        }
    }

    server.route("GET", BASE, Auth.BEARER) { call ->
        val keyword = call.query["keyword"].orEmpty()
        val all = members(call).filter { it.mission.name.contains(keyword, ignoreCase = true) }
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
                        put("startAt", member.mission.startAt)
                        put("endAt", member.mission.endAt)
                        put("isRewardable", !member.completed)
                        put("rewards", rewardsJson(member.mission))
                        put("totalChallenge", member.mission.tasks.size)
                        put("totalChallengeDone", member.submissions.size)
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
            put("startAt", member.mission.startAt)
            put("endAt", member.mission.endAt)
            put("status", status(member))
            put("active", true)
            put("Rewards", rewardsJson(member.mission))
            put("Challenges", JsonArray(member.mission.tasks.map { task ->
                buildJsonObject {
                    put("id", task.id)
                    put("name", task.name)
                    put("needApproval", false)
                    put("status", taskStatus(member, task))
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
            put("needApproval", false)
            put("taskType", "survey")
            put("Question", JsonArray(task.questions.mapIndexed { index, question ->
                buildJsonObject {
                    put("id", question.id.toString())
                    put("name", question.text)
                    put("type", if (question.options.isEmpty()) "text" else "radio")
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
                put("status", taskStatus(member, task))
                put("MemberActivityMissionTaskSubmissions", JsonArray(member.submissions[task.id].orEmpty().map { (id, answer) ->
                    buildJsonObject {
                        put("QuestionId", id.toString())
                        put("answer", answer)
                        put("questionText", task.questions.first { it.id == id }.text)
                    }
                }))
            })
        }
    }

    server.route("POST", "$BASE/{missionId}/challenges/{taskId}/submit", Auth.BEARER) { call ->
        val member = member(call)
        val task = task(call, member)
        if (task.id in member.submissions) throw ApiError(409, "This task is already done", "task_done")
        val answers = (call.body["Submissions"] as? JsonArray).orEmpty().associate { submission ->
            val fields = submission.jsonObject
            fields["QuestionId"]?.jsonPrimitive?.content?.toIntOrNull() to fields["answer"]?.jsonPrimitive?.content.orEmpty()
        }
        task.questions.forEach { question ->
            if (!question.accepts(answers[question.id].orEmpty())) throw ApiError(400, "Please answer: ${question.text}", "validation_error")
        }
        member.submissions[task.id] = task.questions.associate { it.id to answers.getValue(it.id) }
        if (member.completed) {
            store.book(member.card, "topupPoint", member.mission.name, member.mission.rewardPoints)
            store.notify(call.user, "Mission complete", "You finished \"${member.mission.name}\" and got ${member.mission.rewardPoints} ${member.mission.program.pointName}.")
        }
        buildJsonObject {
            put("success", true)
            put("message", if (member.completed) "Mission complete" else "Task submitted")
        }
    }
}
