// Part of the replacement backend (see WalletServer.kt): what the card detail's sections show of a
// card (its dynamic rewards, referral and subscription), and claiming a dynamic reward.
package server

import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

private fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)

/** A dynamic-reward program's rewards as the card sees them: available, on hold (claimed) or used. */
fun garmeVioJson(store: Store, card: Card): JsonObject? {
    if (card.program.type != "garmeVio") return null
    val claims = store.rewardClaims.filter { it.card == card }
    val claimedToday = claims.any { it.day == today() }
    return buildJsonObject {
        put("rewards", JsonArray(store.garmeVioRewards.filter { it.program == card.program }.map { reward ->
            val claim = claims.lastOrNull { it.reward == reward }
            val status = claim?.status ?: "available"
            buildJsonObject {
                put("rewardId", reward.id)
                put("name", reward.name)
                put("status", status)
                put("isRedeemable", status == "available")
                put("isLockedUntilTomorrow", status == "available" && claimedToday)
                put("holdId", if (status == "on_hold") claim?.id else null)
                put("expiredDate", reward.expiredDate)
            }
        }))
    }
}

/** The card's referral perk, when its program rewards referrals: the link carries its code. */
fun referralJson(store: Store, card: Card): JsonObject? {
    val reward = store.referralReward(card.program) ?: return null
    val link = "https://membership.example/referral/${card.referralCode}"
    val caption = "Join ${card.program.name} with my code ${card.referralCode}"
    return buildJsonObject {
        put("userPerkId", 0)
        putJsonObject("sms") { put("text", "$caption: $link") }
        putJsonObject("link") { put("text", link) }
        put("cardNo", card.number)
        put("programId", card.program.id.toString())
        put("cardProgramId", card.id)
        put("expiredDate", null as String?)
        put("referralLink", link)
        put("referralCaption", caption)
        put("brand", card.program.name)
        put("description", "Invite friends to ${card.program.name}")
        put("image", null as String?)
        put("surveyQuestion", JsonNull)
        put("perkType", "referral")
        put("programName", card.program.name)
        put("rewardName", reward)
        put("cardInventoryId", null as Int?)
    }
}

/** The card's subscription, if it has one. */
fun subscriptionJson(store: Store, card: Card): JsonObject? {
    val sub = store.subscriptions[card.id] ?: return null
    return buildJsonObject {
        put("subscriptionNo", sub.subscriptionNo)
        put("startAt", sub.startAt)
        put("endAt", sub.endAt)
        put("status", sub.status)
        put("source", "app")
        putJsonObject("payment") {
            put("type", sub.paymentType)
            put("isEnabled", sub.paymentType == "credit_card")
        }
        putJsonObject("subscriptionProgram") {
            put("id", card.program.id)
            put("name", sub.name)
            put("status", sub.status)
            put("subscriptionId", sub.id)
            put("price", sub.price)
            put("isRenewable", sub.isRenewable)
            put("period", sub.period)
            put("periodCount", sub.periodCount)
        }
    }
}

fun sectionRoutes(server: WalletServer) {
    val store = server.store

    // One reward a day per card; the claimed reward stays on hold until it is used at a store.
    server.route("POST", "{path}/dynamic_rewards", Auth.BEARER) { call ->
        val card = store.ownCard(call.user, call.need("cardNumber"))
        val reward = store.garmeVioRewards.firstOrNull { it.id.toString() == call.need("rewardId") && it.program == card.program }
            ?: throw ApiError(404, "Reward not found", "reward_not_found")
        if (!card.status.equals("active", ignoreCase = true)) throw ApiError(400, "The card is not active", "card_inactive")
        if (store.rewardClaims.any { it.card == card && it.day == today() })
            throw ApiError(400, "A reward was already claimed today", "reward_claimed_today")
        val claim = RewardClaim(store.newId(), card, reward).also { store.rewardClaims += it }
        buildJsonObject { put("id", claim.id) }
    }

    // Giving a held reward up makes it (and the day's claim) available again. The claim is named by
    // its id, or by its card (whose one held claim it is).
    server.route("POST", "{path}/dynamic_rewards/{cardinventoryId}/cancel_order", Auth.BEARER) { call ->
        val id = call.param("cardinventoryId")
        val claim = store.rewardClaims.firstOrNull { it.id.toString() == id && it.card.ownerId == call.user.id }
            ?: store.rewardClaims.lastOrNull { it.card.id.toString() == id && it.card.ownerId == call.user.id && it.status == "on_hold" }
            ?: throw ApiError(404, "Reward claim not found", "claim_not_found")
        if (claim.status != "on_hold") throw ApiError(400, "The reward is no longer on hold", "claim_not_on_hold")
        store.rewardClaims -= claim
        buildJsonObject { put("success", true) }
    }

    fun ownSubscription(call: Call, number: String) =
        store.subscriptions[store.ownCard(call.user, number).id] ?: throw ApiError(404, "The card has no subscription", "subscription_not_found")
    fun subscriptionByNo(call: Call) = store.subscriptions.values.firstOrNull {
        it.subscriptionNo == call.need("subscriptionNo") && it.card.ownerId == call.user.id
    } ?: throw ApiError(404, "Subscription not found", "subscription_not_found")

    // A cancelled subscription runs to the end of its paid period.
    server.route("POST", "{path}/subscriptions/cancel", Auth.BEARER) { call ->
        val sub = ownSubscription(call, call.need("card_no"))
        if (sub.status != "active") throw ApiError(400, "The subscription is not active", "subscription_not_active")
        sub.status = "cancelled"
        buildJsonObject { put("success", true) }
    }

    // The card gateway's key for a program's payments, and the card payment it takes.
    server.route("POST", "{path}/payment/check_key", Auth.BEARER) { call ->
        val program = store.programs.firstOrNull { it.id.toString() == call.need("code") }
            ?: throw ApiError(404, "Program not found", "program_not_found")
        buildJsonObject {
            put("key", "pk_wallet_${store.merchantId}_${program.id}")
            put("payments", JsonArray(listOf(buildJsonObject {
                put("id", "xendit")
                put("type", "credit_card")
            })))
        }
    }

    // A card token takes over the subscription's payments: it renews on its own from then on.
    server.route("POST", "{path}/subscriptions/update_payment", Auth.BEARER) { call ->
        val sub = subscriptionByNo(call)
        sub.cardToken = call.need("token")
        sub.paymentType = "credit_card"
        buildJsonObject { put("success", true) }
    }

    // A renewal waits for its payment on that payment's own page, as a new membership does once the
    // program's plan and the member's e-mail are given for the payment its form opened.
    server.route("POST", "{path}/subscriptions/pending", Auth.BEARER) { call ->
        val number = call.str("cardNo")
        if (number != null) {
            val sub = ownSubscription(call, number)
            val renewal = store.membershipPayments.lastOrNull { it.renewal == sub && it.status == "pending" }
                ?: MembershipPayment(store.newId(), call.user, sub.card.program, sub).also { store.membershipPayments += it }
            return@route buildJsonObject { put("paymentUrl", "${server.baseUrl}pay/${renewal.orderNo}") }
        }
        val payment = store.membershipPayments.firstOrNull { it.id.toString() == call.str("paymentId") && it.account == call.user }
            ?: throw ApiError(404, "Payment not found", "payment_not_found")
        val program = payment.program
        if (call.need("programId") != program.id.toString() || call.str("subscriptionId") != program.id.toString()) {
            throw ApiError(400, "This plan is not ${program.name}'s", "validation_error")
        }
        if (payment.status == "paid") throw ApiError(409, "This membership is already paid", "already_paid")
        val email = call.need("email").trim()
        if (!EMAIL.matches(email)) throw ApiError(400, "Invalid email address", "validation_error")
        payment.email = email
        payment.status = "pending"
        buildJsonObject { put("paymentUrl", "${server.baseUrl}pay/${payment.orderNo}") }
    }
}
