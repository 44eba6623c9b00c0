// Stand-in for the app's backend, which can't be had here: a small in-memory server on the JDK's
// HttpServer that answers the app's MerchantWalletApi (and NotificationPrefService) calls from one
// shared Store, by rules, with JSON bodies. It listens on 127.0.0.1; tests start it in-process,
// the README's start command through main. Errors are {"message": ..., "code": ...} with a 4xx
// status; a missing or unknown bearer token gives 401.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** An answer that is not 2xx; the server turns it into the error body. */
class ApiError(val status: Int, override val message: String, val code: String) : Exception(message)

enum class Auth { BASIC, BEARER }

/** One request as a handler sees it: path parameters, query, JSON body and the signed-in account. */
class Call(
    val exchange: HttpExchange,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val account: Account?,
) {
    val user: Account get() = account ?: throw ApiError(401, "Unauthorized", "unauthorized")
    fun param(name: String): String = params.getValue(name)
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun str(name: String): String? = (body[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun need(name: String): String =
        str(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "$name is required", "validation_error")
    fun queryInt(name: String, default: Int): Int = query[name]?.toIntOrNull() ?: default
}

private class Route(val method: String, path: String, val auth: Auth, val handler: (Call) -> JsonElement) {
    val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.filter { it != "path" }.toList()
    val regex = Regex(
        path.replace("{path}", "v\\d+/merchant_wallets")
            .replace(Regex("\\{\\w+}"), "([^/]+)")
    )
}

class WalletServer(port: Int = 0) {
    val store = Store()
    private val routes = mutableListOf<Route>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val executor = Executors.newCachedThreadPool { Thread(it, "wallet-server").apply { isDaemon = true } }

    /** Base URL with a trailing slash, as Retrofit wants it. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        authRoutes(this)
        cardRoutes(this)
        notificationRoutes(this)
        rewardRoutes(this)
        missionRoutes(this)
        catalogRoutes(this)
        membershipRoutes(this)
        sectionRoutes(this)
        targetRoutes(this)
        buttonRoutes(this)
        transactionRoutes(this)
        cashierRoutes(this)
        franchiseeRoutes(this)
        mglRoutes(this)
        checkoutRoutes(this)
        exchangeRoutes(this)
        digitalRoutes(this)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.executor = executor
    }

    fun route(method: String, path: String, auth: Auth, handler: (Call) -> JsonElement) {
        routes += Route(method, path, auth, handler)
    }

    fun start(): WalletServer = apply { http.start() }

    fun stop() {
        http.stop(0)
        executor.shutdown()
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimStart('/')
        val method = exchange.requestMethod
        if (path.startsWith("s3/")) return s3(exchange, path.removePrefix("s3/"))
        if (path.startsWith("pages/")) return page(exchange, path.removePrefix("pages/"))
        if (path.startsWith("pay/")) return payPage(this, exchange, path.removePrefix("pay/"))
        val (status, body) = try {
            val matches = routes.filter { it.regex.matches(path) }.sortedBy { it.names.size }
            if (matches.isEmpty()) throw ApiError(404, "No such endpoint: $path", "not_found")
            val route = matches.firstOrNull { it.method == method }
                ?: throw ApiError(405, "Method $method not allowed on $path", "method_not_allowed")
            val account = authenticate(exchange, route.auth)
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { decode(it) }
            val text = exchange.requestBody.readBytes().decodeToString()
            val json = if (text.isBlank()) JsonObject(emptyMap()) else try {
                Json.parseToJsonElement(text) as? JsonObject ?: throw ApiError(400, "Body must be a JSON object", "bad_request")
            } catch (e: IllegalArgumentException) {
                throw ApiError(400, "Malformed JSON body", "bad_request")
            }
            val call = Call(exchange, route.names.zip(values).toMap(), query(exchange), json, account)
            200 to synchronized(store) { route.handler(call) }
        } catch (e: ApiError) {
            e.status to error(e.message, e.code)
        } catch (e: IllegalArgumentException) {
            // A field of the wrong JSON type, e.g. an object where a string belongs.
            400 to error("Malformed request: ${e.message}", "bad_request")
        } catch (e: Exception) {
            e.printStackTrace()
            500 to error("Internal error", "server_error")
        }
        log("$method /$path -> $status")
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Basic routes need the app's configured credential; bearer routes a token that this server issued. */
    private fun authenticate(exchange: HttpExchange, auth: Auth): Account? {
        val header = exchange.requestHeaders.getFirst("Authorization")
        return when (auth) {
            Auth.BASIC -> {
                if (header != basicCredential()) throw ApiError(401, "Invalid client credential", "unauthorized")
                null
            }
            Auth.BEARER -> {
                val token = header?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
                synchronized(store) { token?.let { store.accountForToken(it) } }
                    ?: throw ApiError(401, "Session expired, please log in again", "unauthorized")
            }
        }
    }

    /** A plain object store for the AWS stand-in: PUT and GET s3/{bucket}/{key}. */
    private fun s3(exchange: HttpExchange, objectPath: String) {
        val key = decode(objectPath)
        val status = when (exchange.requestMethod) {
            "PUT" -> synchronized(store) { store.objects[key] = exchange.requestBody.readBytes(); 200 }
            "GET" -> synchronized(store) { store.objects[key] }?.let {
                exchange.sendResponseHeaders(200, it.size.toLong())
                exchange.responseBody.write(it)
                log("GET /s3/$key -> 200")
                return
            } ?: 404
            else -> 405
        }
        log("${exchange.requestMethod} /s3/$key -> $status")
        exchange.sendResponseHeaders(status, -1)
    }

    /** The merchant's policy documents, as the settings endpoint links them. */
    private fun page(exchange: HttpExchange, name: String) {
        val html = store.pages[name]?.toByteArray()
        log("GET /pages/$name -> ${if (html != null) 200 else 404}")
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(if (html != null) 200 else 404, html?.size?.toLong() ?: -1)
        html?.let { exchange.responseBody.write(it) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            decode(parts[0]) to decode(parts.getOrElse(1) { "" })
        }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    companion object {
        /** Same settings and defaults as the app's NativeHandler stand-in. */
        fun basicCredential(): String {
            val user = System.getProperty("wallet.basicUser") ?: "wallet-app"
            val password = System.getProperty("wallet.basicPassword") ?: "local-secret"
            return "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        }

        fun error(message: String, code: String) = buildJsonObject {
            put("message", message)
            put("code", code)
        }

        fun log(line: String) = println("[wallet-server] $line")

        /** Starts the server on the port given as the first argument (default: a free one). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = WalletServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.baseUrl)
        }
    }
}
