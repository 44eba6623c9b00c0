// Part of the replacement backend (see WalletServer.kt): merchant info, device lock, OTP request,
// OTP login/register and the profile.
package server

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

private const val MAX_WRONG_OTP = 5
private const val LOCK_MS = 30 * 60 * 1000L
private const val OTP_REQUESTS_PER_WINDOW = 3
private const val OTP_WINDOW_MS = 5 * 60 * 1000L
val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

/** The device key for locks: the app's device id when it sends one, else the client's address. */
private fun deviceKeys(call: Call, deviceId: String?): List<String> =
    listOfNotNull(deviceId, call.header("x-device-id"), call.exchange.remoteAddress.address.hostAddress)

fun authRoutes(server: WalletServer) {
    val store = server.store

    server.route("GET", "v1/merchant_wallets/info", Auth.BASIC) {
        buildJsonObject {
            put("id", store.merchantId)
            putJsonObject("config") { put("defaultLogin", store.defaultLogin) }
        }
    }

    server.route("GET", "{path}/is-locked", Auth.BASIC) { call ->
        val locked = deviceKeys(call, null).any { store.isLocked(it) }
        buildJsonObject {
            put("isLocked", locked)
            put("title", if (locked) "Device locked" else "")
            put("message", if (locked) "Sorry your device is locked, too many wrong codes. Try again later." else "")
        }
    }

    server.route("POST", "{path}/otp/request", Auth.BASIC) { call ->
        val deviceId = call.need("deviceId")
        val via = call.need("senderType").lowercase()
        val identity = when (via) {
            "email" -> call.need("email").lowercase().also {
                if (!EMAIL.matches(it)) throw ApiError(400, "Invalid email address", "validation_error")
            }
            "sms", "whatsapp", "wa" -> {
                val country = call.need("countryCode").trimStart('+')
                val phone = call.need("phoneNumber").trimStart('0')
                if (!phone.all(Char::isDigit) || phone.length !in 6..15) throw ApiError(400, "Invalid phone number", "validation_error")
                "$country$phone"
            }
            else -> throw ApiError(400, "Unknown sender type: $via", "validation_error")
        }
        if (deviceKeys(call, deviceId).any { store.isLocked(it) }) {
            throw ApiError(401, "Sorry your device is locked", "UserLocked")
        }
        val account = store.findAccount(identity)
        // No code for a sign-up under review, nor for a new user of a merchant that signs up on the web.
        if (account?.pendingReview == true) return@route buildJsonObject { put("pendingEmail", account.email.orEmpty()) }
        if (account == null) store.registerUrl?.let { return@route buildJsonObject { put("registerUrl", it) } }
        val now = System.currentTimeMillis()
        val recent = store.otpRequests.getOrPut(identity) { mutableListOf() }.apply { removeAll { it < now - OTP_WINDOW_MS } }
        if (recent.size >= OTP_REQUESTS_PER_WINDOW) throw ApiError(429, "Too many code requests, try again in a few minutes", "RateLimited")
        recent += now
        val session = OtpSession(store.secret(), identity, store.otpCode(), deviceId, account == null)
        store.otps[session.secret] = session
        // What the SMS / WhatsApp / e-mail gateway would deliver to the user.
        WalletServer.log("OTP via $via to $identity: ${session.code}")
        buildJsonObject {
            put("secret", session.secret)
            put("isNewUser", session.isNewUser)
        }
    }

    fun verify(call: Call, register: Boolean): JsonElement {
        val session = store.otps[call.need("secret")]?.takeIf { !it.used && it.expiresAt > System.currentTimeMillis() }
            ?: throw ApiError(400, "The code has expired, please request a new one", "otp_expired")
        val keys = deviceKeys(call, call.str("deviceId") ?: session.deviceId)
        if (keys.any { store.isLocked(it) }) throw ApiError(400, "Sorry your device is locked", "UserLocked")
        if (call.need("token") != session.code) {
            session.wrongAttempts++
            if (session.wrongAttempts >= MAX_WRONG_OTP) {
                session.used = true
                keys.forEach { store.lockedUntil[it] = System.currentTimeMillis() + LOCK_MS }
            }
            throw ApiError(400, "Wrong code;attempt = ${session.wrongAttempts}", "otp_invalid")
        }
        val existing = store.findAccount(session.identity)
        if (register && existing != null) throw ApiError(409, "This account is already registered, please log in", "already_registered")
        if (!register && existing == null) throw ApiError(404, "No account for this login, please register", "account_not_found")
        session.used = true
        val account = existing ?: Account(store.newId(), "wallet-${store.accounts.size + 1}").also { account ->
            if (session.identity.contains('@')) {
                account.email = session.identity
            } else {
                account.countryCode = call.str("countryCode")?.trimStart('+')
                account.phoneNumber = session.identity.removePrefix(account.countryCode.orEmpty())
            }
            store.accounts += account
            store.notify(account, "Welcome", "Your wallet is ready. Add your first card to start collecting points.")
        }
        val cards = store.cardsOf(account)
        return buildJsonObject {
            put("token", store.issueToken(account))
            put("singleCard", cards.singleOrNull()?.number)
            put("alreadyHasCards", cards.isNotEmpty())
        }
    }

    server.route("POST", "{path}/otp/login", Auth.BASIC) { verify(it, register = false) }
    server.route("POST", "{path}/otp/register", Auth.BASIC) { verify(it, register = true) }

    server.route("GET", "{path}/profile", Auth.BEARER) { profile(store, it.user) }

    server.route("PATCH", "{path}/profile", Auth.BEARER) { call ->
        val user = call.user
        call.str("name")?.let { if (it.isBlank()) throw ApiError(400, "Name can't be empty", "validation_error"); user.name = it.trim() }
        call.str("email")?.takeIf { it.isNotBlank() }?.let {
            if (!EMAIL.matches(it)) throw ApiError(400, "Invalid email address", "validation_error")
            if (store.accounts.any { other -> other !== user && other.email.equals(it, true) }) {
                throw ApiError(409, "This email is used by another account", "email_taken")
            }
            user.email = it
        }
        PROFILE_FIELDS.forEach { key -> call.str(key)?.let { user.details[key] = it } }
        profile(store, user)
    }
}

/** Free-text profile fields the app may change, kept as sent. */
private val PROFILE_FIELDS = listOf("birthday", "sex", "occupation", "city", "address", "imageUrl", "language")

fun profile(store: Store, user: Account) = buildJsonObject {
    put("id", user.id)
    put("externalId", user.externalId)
    put("name", user.name)
    put("email", user.email)
    put("phone", user.phoneNumber)
    put("countryCode", user.countryCode)
    PROFILE_FIELDS.forEach { put(it, user.details[it]) }
    put("unreadCount", store.notifications.count { it.accountId == user.id && !it.read })
}
