// Stand-in for the merchant-console server, which can't be had here: the state it keeps in
// memory (users, stores, sign-in codes, tokens, devices) and the order-change listeners.
package tech.brarerix.merchant.standin

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass

/** A user's place in one store. [modules] narrows the store's modules; null keeps them all. */
data class Membership(
    val memberId: Int,
    val role: String,
    val roleLabel: String,
    val permissions: Set<String>,
    val isOwner: Boolean = false,
    val template: String? = null,
    val templateLabel: String? = null,
    val modules: Set<String>? = null,
    val allowedResourceIds: List<Int> = emptyList(),
)

class StandInUser(
    val id: Int,
    val phone: String,
    val name: String,
    val memberships: MutableMap<Int, Membership>,
    var currentMerchantId: Int,
)

/**
 * One store and its data. Areas keep their own per-store data through [area], so a new area needs
 * no change here.
 */
class MerchantStore(
    val id: Int,
    val nameZh: String,
    val nameUg: String?,
    var modules: List<String>,
    var defaultHome: String = "dashboard",
    val labels: Map<String, String> = emptyMap(),
    val businessType: String? = null,
) {
    private val areas = HashMap<KClass<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(type: KClass<T>, create: () -> T): T = areas.getOrPut(type, create) as T
}

inline fun <reified T : Any> MerchantStore.area(noinline create: () -> T): T = area(T::class, create)

data class Device(
    val id: Int,
    val token: String,
    val userId: Int,
    val merchantId: Int,
    val platform: String,
    val bundleId: String,
    val appVersion: String?,
    val locale: String?,
    val installId: String?,
)

class StandInState(val settings: StandInSettings) {
    /** Held while a route runs, so routes see and change the state one at a time. */
    val lock = Any()
    private val ids = AtomicInteger(1000)
    private val random = SecureRandom()

    val users = mutableListOf<StandInUser>()
    val merchants = LinkedHashMap<Int, MerchantStore>()

    private class SmsCode(val code: String, val expiresAt: Long)
    private class AccessGrant(val userId: Int, val expiresAt: Long)

    private val smsCodes = HashMap<String, SmsCode>()
    private val accessTokens = HashMap<String, AccessGrant>()
    private val refreshTokens = HashMap<String, Int>()

    /** WeChat sign-in stand-in: an authorization code and the id of the user it stands for. */
    val weChatCodes = ConcurrentHashMap<String, Int>()
    val devices = LinkedHashMap<String, Device>()

    fun nextId(): Int = ids.incrementAndGet()

    fun merchant(id: Int): MerchantStore = merchants[id] ?: throw Refusal(404, "门店不存在")

    fun userByPhone(phone: String): StandInUser? = users.firstOrNull { it.phone == phone }

    fun userById(id: Int): StandInUser? = users.firstOrNull { it.id == id }

    // --- SMS codes ---

    /** Makes a fresh 6-digit code for [phone], valid for five minutes, and prints it on the console. */
    fun issueSmsCode(phone: String): String {
        val code = (random.nextInt(900_000) + 100_000).toString()
        smsCodes[phone] = SmsCode(code, System.currentTimeMillis() + SMS_CODE_TTL_MS)
        println("[stand-in] SMS code for $phone: $code")
        return code
    }

    /** The code last sent to [phone] and not used yet. */
    fun lastCode(phone: String): String? = synchronized(lock) { smsCodes[phone]?.code }

    /** Checks and uses up the code; a wrong, missing or stale code is refused. */
    fun consumeSmsCode(phone: String, code: String) {
        val sent = smsCodes[phone] ?: throw Refusal(400, "请先获取验证码")
        if (sent.expiresAt < System.currentTimeMillis()) {
            smsCodes.remove(phone)
            throw Refusal(400, "验证码已过期，请重新获取")
        }
        if (sent.code != code.trim()) throw Refusal(400, "验证码错误")
        smsCodes.remove(phone)
    }

    // --- tokens ---

    fun issueAccess(userId: Int): String {
        val token = newToken("a")
        accessTokens[token] = AccessGrant(userId, System.currentTimeMillis() + settings.accessTtlSeconds * 1000)
        return token
    }

    fun issueRefresh(userId: Int): String = newToken("r").also { refreshTokens[it] = userId }

    /** The user of a live access token; null for a missing, unknown or expired one. */
    fun userForAccess(token: String?): StandInUser? {
        val grant = accessTokens[token ?: return null] ?: return null
        if (grant.expiresAt <= System.currentTimeMillis()) {
            accessTokens.remove(token)
            return null
        }
        return userById(grant.userId)
    }

    fun userForRefresh(token: String): StandInUser? = refreshTokens[token]?.let(::userById)

    private fun newToken(prefix: String): String {
        val bytes = ByteArray(24).also(random::nextBytes)
        return prefix + bytes.joinToString("") { "%02x".format(it) }
    }

    // --- live order changes ---

    fun interface OrderListener {
        fun orderChanged(merchantId: Int, orderId: Int)
    }

    private val orderListeners = CopyOnWriteArrayList<OrderListener>()

    fun addOrderListener(listener: OrderListener) {
        orderListeners += listener
    }

    fun removeOrderListener(listener: OrderListener) {
        orderListeners -= listener
    }

    /** Tells every open live stream that an order of [merchantId] changed. */
    fun orderChanged(merchantId: Int, orderId: Int) {
        orderListeners.forEach { it.orderChanged(merchantId, orderId) }
    }

    private companion object {
        const val SMS_CODE_TTL_MS = 5 * 60_000L
    }
}
