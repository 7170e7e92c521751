// Stand-in for the merchant-console server, which can't be had here: the router, the call object
// handed to each route, the replies and the refusal that the areas' route files use.
package tech.brarerix.merchant.standin

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer
import java.io.OutputStream

/** Replies are encoded from the app's own models; request bodies may carry keys the models lack. */
val StandInJson = Json {
    encodeDefaults = true
    explicitNulls = false
    ignoreUnknownKeys = true
}

const val V1 = "/api/v1"
const val MC = "/api/v1/merchant-console"

/** What the state refuses: sent as a non-2xx reply with `{success:false, message}`. */
class Refusal(val status: Int, message: String) : RuntimeException(message)

sealed class Reply(val status: Int) {
    /** `{success:true, message, data}`; data left out when null. */
    class Data(val data: JsonElement?, val message: String, status: Int) : Reply(status)

    /** The payload itself, with no envelope. */
    class Bare(val body: JsonElement, status: Int) : Reply(status)

    /** A text/event-stream reply; [write] runs outside the state lock and returns when the stream ends. */
    class Stream(val write: (OutputStream) -> Unit) : Reply(200)

    /** A file's bytes as they were stored, with their content type. */
    class File(val bytes: ByteArray, val contentType: String) : Reply(200)
}

inline fun <reified T> ok(value: T, message: String = "ok", status: Int = 200): Reply =
    Reply.Data(StandInJson.encodeToJsonElement(serializer<T>(), value), message, status)

fun done(message: String = "ok"): Reply = Reply.Data(null, message, 200)

inline fun <reified T> bare(value: T, status: Int = 200): Reply =
    Reply.Bare(StandInJson.encodeToJsonElement(serializer<T>(), value), status)

/**
 * One request as a route sees it. [user] and [merchant] are resolved before an authenticated route
 * runs, so reading them there never fails.
 */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val bodyText: String,
    val state: StandInState,
    /** The body as sent; multipart uploads read their file bytes from here. */
    val bodyBytes: ByteArray = ByteArray(0),
) {
    internal var resolvedUser: StandInUser? = null
    internal var resolvedMerchantId: Int? = null

    val user: StandInUser get() = resolvedUser ?: throw Refusal(401, "未登录或登录已过期")
    val merchantId: Int get() = resolvedMerchantId ?: throw Refusal(403, "未选择门店")
    val merchant: MerchantStore get() = state.merchant(merchantId)
    val membership: Membership get() = user.memberships.getValue(merchantId)

    fun header(name: String): String? = headers[name.lowercase()]

    fun intParam(name: String): Int = params[name]?.toIntOrNull() ?: throw Refusal(404, "未找到")

    fun query(name: String): String? = query[name]?.takeIf { it.isNotBlank() }

    fun intQuery(name: String, default: Int): Int =
        query(name)?.let { it.toIntOrNull() ?: throw Refusal(400, "参数 $name 无效") } ?: default

    /** Decodes the JSON body into [T]; a body that does not fit is refused with 400. */
    inline fun <reified T> body(): T = try {
        StandInJson.decodeFromString(serializer<T>(), bodyText.ifBlank { "{}" })
    } catch (e: IllegalArgumentException) {
        throw Refusal(400, "请求参数错误")
    }

    /** Refuses with a plain 403 (no token wording) when the member's role lacks [permission]. */
    fun require(permission: String) {
        if (permission !in membership.permissions) throw Refusal(403, "没有权限执行此操作")
    }
}

class Route(
    val method: String,
    val segments: List<String>,
    val auth: Boolean,
    val handler: (Call) -> Reply,
)

/**
 * Method + path pattern. `{name}` segments are parameters; where a literal and a parameter both
 * match, the literal wins (so `orders/queue/` beats `orders/{id}/`), whatever the order of
 * registration.
 */
class Router {
    private val routes = mutableListOf<Route>()

    fun get(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) = add("GET", pattern, auth, handler)
    fun post(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) = add("POST", pattern, auth, handler)
    fun patch(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) = add("PATCH", pattern, auth, handler)
    fun put(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) = add("PUT", pattern, auth, handler)
    fun delete(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) = add("DELETE", pattern, auth, handler)

    private fun add(method: String, pattern: String, auth: Boolean, handler: (Call) -> Reply) {
        routes += Route(method, split(pattern), auth, handler)
    }

    /** The best route for [method] and [path] with its parameters; 404 for no path, 405 for no method. */
    fun find(method: String, path: String): Pair<Route, Map<String, String>> {
        val parts = split(path)
        val matching = routes.mapNotNull { route -> match(route.segments, parts)?.let { route to it } }
        if (matching.isEmpty()) throw Refusal(404, "接口不存在")
        val forMethod = matching.filter { it.first.method == method }
        if (forMethod.isEmpty()) throw Refusal(405, "不支持的请求方法")
        return forMethod.maxWith(compareBy(specificity) { it.first.segments })
    }

    private fun match(pattern: List<String>, parts: List<String>): Map<String, String>? {
        if (pattern.size != parts.size) return null
        val params = HashMap<String, String>()
        for ((p, s) in pattern.zip(parts)) {
            if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
        }
        return params
    }

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    private companion object {
        /** Compares segment by segment: the first place where one has a literal and the other a parameter decides. */
        val specificity = Comparator<List<String>> { a, b ->
            a.zip(b).map { (x, y) -> (!x.startsWith("{")).compareTo(!y.startsWith("{")) }.firstOrNull { it != 0 } ?: 0
        }
    }
}

/** One area of the server: registers its routes and seeds its part of the state. */
fun interface Area {
    fun install(router: Router, state: StandInState)
}
