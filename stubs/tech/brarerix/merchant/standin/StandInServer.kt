// Stand-in for the merchant-console server, which can't be had here: a small HTTP server on
// 127.0.0.1 (the JDK's HttpServer) that answers the app's calls from in-memory state.
package tech.brarerix.merchant.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import tech.brarerix.merchant.core.network.ApiEnvelope
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Settings read from system properties at construction; tests may change them at run time.
 * [update] is none, soft or force.
 */
class StandInSettings(
    @Volatile var accessTtlSeconds: Long = System.getProperty("standin.accessTtlSeconds")?.toLongOrNull() ?: 3600L,
    @Volatile var update: String = System.getProperty("standin.update") ?: "none",
    @Volatile var maintenance: Boolean = System.getProperty("standin.maintenance").toBoolean(),
    @Volatile var keepaliveSeconds: Long = 15L,
)

class StandInServer(port: Int = 0, val settings: StandInSettings = StandInSettings()) {
    val state = StandInState(settings)
    private val router = Router()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { task ->
        Thread(task, "stand-in").apply { isDaemon = true }
    }

    init {
        Seed.load(state)
        AREAS.forEach { it.install(router, state) }
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = executor
    }

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): StandInServer = apply { http.start() }

    /** Closes the socket and ends open live streams. */
    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    /** The path of every request answered, in order. */
    val paths = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** The SMS code last sent to [phone] and not used yet. */
    fun lastCode(phone: String): String? = state.lastCode(phone)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (refusal: Refusal) {
            failure(refusal.status, refusal.message ?: "请求失败")
        } catch (e: Exception) {
            e.printStackTrace()
            failure(500, "服务器内部错误")
        }
        println("[stand-in] ${exchange.requestMethod} ${exchange.requestURI.path} -> ${reply.status}")
        paths += exchange.requestURI.path
        try {
            send(exchange, reply)
        } finally {
            exchange.close()
        }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.path
        val (route, params) = router.find(method, path)
        val bytes = exchange.requestBody.readBytes()
        val call = Call(
            method = method,
            path = path,
            params = params,
            query = parseQuery(exchange.requestURI.rawQuery),
            headers = exchange.requestHeaders.entries.associate { (key, values) -> key.lowercase() to values.first() },
            bodyText = bytes.toString(Charsets.UTF_8),
            state = state,
            bodyBytes = bytes,
        )
        return synchronized(state.lock) {
            if (route.auth) authenticate(call)
            route.handler(call)
        }
    }

    /** 401 for a missing, unknown or expired token; 403 for a store the user has no place in. */
    private fun authenticate(call: Call) {
        val token = call.header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val user = state.userForAccess(token) ?: throw Refusal(401, "未登录或登录已过期")
        val merchantId = call.header("X-Merchant-Id")
            ?.let { it.trim().toIntOrNull() ?: throw Refusal(400, "门店编号无效") }
            ?: user.currentMerchantId
        if (merchantId !in user.memberships) throw Refusal(403, "无权访问该门店")
        call.resolvedUser = user
        call.resolvedMerchantId = merchantId
    }

    private fun failure(status: Int, message: String): Reply =
        Reply.Bare(StandInJson.encodeToJsonElement(ENVELOPE, ApiEnvelope(success = false, message = message)), status)

    private fun send(exchange: HttpExchange, reply: Reply) {
        when (reply) {
            is Reply.Stream -> {
                exchange.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
                exchange.responseHeaders.set("Cache-Control", "no-cache")
                exchange.sendResponseHeaders(200, 0)
                runCatching { reply.write(exchange.responseBody) }
            }
            is Reply.Data -> sendJson(exchange, reply.status, StandInJson.encodeToString(ENVELOPE, ApiEnvelope(true, reply.message, reply.data)))
            is Reply.Bare -> sendJson(exchange, reply.status, reply.body.toString())
            is Reply.File -> {
                exchange.responseHeaders.set("Content-Type", reply.contentType)
                exchange.sendResponseHeaders(200, reply.bytes.size.toLong())
                exchange.responseBody.write(reply.bytes)
            }
        }
    }

    private fun sendJson(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    companion object {
        private val ENVELOPE = ApiEnvelope.serializer(JsonElement.serializer())

        /** Every area of the server; a new area is one more entry here. */
        val AREAS: List<Area> = listOf(
            AuthRoutes,
            AccessRoutes,
            AppConfigRoutes,
            LiveStreamRoutes,
            OrderRoutes,
            OrderDiningRoutes,
            EventRunRoutes,
            GuestCheckoutRoutes,
            WallRequestRoutes,
            DashboardRoutes,
            BookingRoutes,
            FrontdeskRoutes,
            PosRoutes,
            NotificationRoutes,
            ScanRoutes,
            DeviceClaimRoutes,
            KitchenRoutes,
            MenuRoutes,
            InventoryRoutes,
            PrepRoutes,
            ServiceRoutes,
            PackageRoutes,
            LoyaltyRoutes,
            TrafficRoutes,
            TeamRoutes,
            StoreSettingsRoutes,
            ProfileRoutes,
            ReportRoutes,
            BanquetRoutes,
        )
    }
}
