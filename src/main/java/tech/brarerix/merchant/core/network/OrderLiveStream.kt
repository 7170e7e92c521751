/*
 * Keeps order data fresh by running one background loop that listens to a server-sent event
 * stream. After repeated stream failures it switches to timed polling for a fixed window, then
 * tries the stream again. Each data line and each poll tick goes through one debounce step, which
 * runs every registered refresh handler and then emits on refreshEvents. connectIfNeeded starts
 * the loop unless one is already active, and disconnect cancels both the loop and the in-flight
 * HTTP call. With fixture data enabled, the stream is skipped and only polling runs.
 */
package tech.brarerix.merchant.core.network

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

import tech.brarerix.merchant.AppConfig
import tech.brarerix.merchant.core.session.ActiveMerchantStore

/**
 * Urutan prioritas:
 * 1. SSE: GET /api/v1/merchant-console/orders/live/stream/
 * 2. Polling setiap [POLLING_INTERVAL_MS] bila SSE gagal berulang kali
 * 3. Polling dihentikan setelah [POLLING_FALLBACK_MS], lalu SSE dicoba lagi
 */
class OrderLiveStream(
    private val tokenStore: TokenStore,
    private val activeMerchantStore: ActiveMerchantStore? = null,
) {
    enum class ConnectionMode { Disconnected, Sse, Polling }

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the whole scope, so the loop
     * and later debounce jobs can still be launched.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loopJob: Job? = null

    /**
     * Volatile because disconnect reads this from the caller's thread while the loop sets it on IO
     * threads. Cancelling it is what unblocks a blocking execute or readLine.
     */
    @Volatile
    private var activeCall: Call? = null

    private val refreshHandlers = ConcurrentHashMap<String, suspend () -> Unit>()
    private val refreshMutex = Mutex()
    private var debounceJob: Job? = null

    private val consecutiveFailures = AtomicInteger(0)

    /**
     * The single extra slot lets tryEmit succeed without suspending while a collector is slow. A
     * signal sent while that slot is still full is dropped.
     */
    private val _refreshEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val refreshEvents: SharedFlow<Unit> = _refreshEvents.asSharedFlow()

    @Volatile
    var connectionMode: ConnectionMode = ConnectionMode.Disconnected
        private set

    /**
     * A read timeout of 0 disables it, so the stream can sit idle between events without failing.
     */
    private val sseClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    private val pollingClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    fun connectIfNeeded() {
        if (loopJob?.isActive == true) return
        loopJob = scope.launch { runLiveLoop() }
    }

    fun disconnect() {
        loopJob?.cancel()
        activeCall?.cancel()
        loopJob = null
        connectionMode = ConnectionMode.Disconnected
    }

    fun addRefreshHandler(key: String, handler: suspend () -> Unit) {
        refreshHandlers[key] = handler
    }

    fun removeRefreshHandler(key: String) {
        refreshHandlers.remove(key)
    }

    fun triggerRefresh() {
        scope.launch { debouncedRefresh() }
    }

    private suspend fun runLiveLoop() {
        if (AppConfig.useFixtureData) {
            runPollingLoop()
            return
        }
        while (currentCoroutineContext().isActive) {
            // After MAX_SSE_FAILURES (3) failures in a row, the loop polls for the fallback
            // window. It then clears the count so the stream is tried again.
            if (consecutiveFailures.get() >= MAX_SSE_FAILURES) {
                runPollingFallback()
                consecutiveFailures.set(0)
                continue
            }
            try {
                consumeSse()
                // A stream that ends normally resets the count and reconnects at once, with no
                // delay.
                consecutiveFailures.set(0)
            } catch (_: Exception) {
                connectionMode = ConnectionMode.Disconnected
                consecutiveFailures.incrementAndGet()
                // Backoff eksponensial, maksimal 30 detik
                val delayMs = (1000L * (1 shl consecutiveFailures.get().coerceAtMost(5))).coerceAtMost(30_000L)
                delay(delayMs)
            }
        }
        connectionMode = ConnectionMode.Disconnected
    }

    private suspend fun runPollingLoop() {
        connectionMode = ConnectionMode.Polling
        // Waits before refreshing, so the first refresh comes after 30 s plus the debounce.
        while (scope.isActive) {
            delay(POLLING_INTERVAL_MS)
            debouncedRefresh()
        }
        connectionMode = ConnectionMode.Disconnected
    }

    private suspend fun runPollingFallback() {
        connectionMode = ConnectionMode.Polling
        // Refreshes at once and then every 30 s until the 300000 ms deadline passes, which is
        // roughly ten refreshes.
        val deadline = System.currentTimeMillis() + POLLING_FALLBACK_MS
        while (scope.isActive && System.currentTimeMillis() < deadline) {
            debouncedRefresh()
            delay(POLLING_INTERVAL_MS)
        }
        connectionMode = ConnectionMode.Disconnected
    }

    private suspend fun consumeSse() {
        val path = "/api/v1/merchant-console/orders/live/stream/"
        val url = AppConfig.apiBaseUrl.trimEnd('/') + path
        val builder = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .header("X-Client-Channel", AppConfig.clientChannel)

        // Each header is added only when its value is non-null.
        tokenStore.accessToken()?.let { builder.header("Authorization", "Bearer $it") }
        activeMerchantStore?.merchantId()?.let {
            builder.header("X-Merchant-Id", it.toString())
        }

        val call = sseClient.newCall(builder.build())
        activeCall = call
        // The call is published before this check. A disconnect that came earlier stops here
        // instead of starting a blocking execute that nothing would cancel.
        currentCoroutineContext().ensureActive()
        val response = call.execute()
        if (!response.isSuccessful) {
            response.close()
            throw IllegalStateException("SSE HTTP ${response.code}")
        }

        connectionMode = ConnectionMode.Sse
        val reader = response.body?.byteStream()?.bufferedReader()
        try {
            while (currentCoroutineContext().isActive) {
                val line = reader?.readLine() ?: break
                // Only the "data:" prefix matters here. The payload is ignored, and a null line at
                // end of stream ends the loop.
                if (line.startsWith("data:")) {
                    debouncedRefresh()
                }
            }
        } finally {
            runCatching { reader?.close() }
            response.close()
            connectionMode = ConnectionMode.Disconnected
        }
    }

    /**
     * Each call replaces the pending job, so a burst of calls yields one run 500 ms after the last
     * call. The mutex serializes the cancel-and-replace.
     */
    private suspend fun debouncedRefresh() {
        refreshMutex.withLock {
            debounceJob?.cancel()
            debounceJob = scope.launch {
                delay(DEBOUNCE_MS)
                // Handlers run in turn. runCatching keeps one failing handler from stopping the
                // rest or the emit.
                refreshHandlers.values.forEach { handler ->
                    runCatching { handler() }
                }
                _refreshEvents.tryEmit(Unit)
            }
        }
    }

    companion object {
        private const val POLLING_INTERVAL_MS = 30_000L
        private const val POLLING_FALLBACK_MS = 5 * 60_000L
        private const val DEBOUNCE_MS = 500L
        private const val MAX_SSE_FAILURES = 3
    }
}
