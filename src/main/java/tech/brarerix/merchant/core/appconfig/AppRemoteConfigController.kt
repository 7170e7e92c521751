/*
 * Holds the app's remote configuration as a StateFlow, seeded from the store's cached copy or,
 * failing that, a fallback built from the installed version name. refresh fetches the config
 * endpoint, decodes it, publishes it and saves it to the store; on failure it republishes the
 * cached copy. blocksApp and shouldShowSoftUpdate read the current value, and dismissSoftUpdate
 * records a version so the soft prompt stays hidden until latestVersion changes.
 */
package tech.brarerix.merchant.core.appconfig

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tech.brarerix.merchant.core.network.ApiClient
import tech.brarerix.merchant.core.network.ApiEnvelope
import tech.brarerix.merchant.core.network.ApiException

class AppRemoteConfigController(
    context: Context,
    private val apiClient: ApiClient,
) {
    private val appContext = context.applicationContext
    private val store = AppRemoteConfigStore(appContext)

    /**
     * The initial value is read synchronously at construction, so collectors see the cache or
     * fallback before any network call.
     */
    private val _payload = MutableStateFlow(store.loadCached() ?: fallbackPayload())

    val payload: StateFlow<AppRemoteConfigPayloadDto> = _payload.asStateFlow()

    private var dismissedSoftLatestVersion: String? = store.softDismissedLatestVersion()

    val blocksApp: Boolean
        get() = _payload.value.maintenance.enabled || _payload.value.update.updateRequired

    val shouldShowSoftUpdate: Boolean
        get() {
            val value = _payload.value
            // Maintenance or a required update always suppresses the soft prompt.
            if (blocksApp || !value.update.softUpdateAvailable) {
                return false
            }
            // Example: dismissed "2.1.0" with latest "2.1.0" hides the prompt; when latest becomes
            // "2.2.0" it shows again.
            return dismissedSoftLatestVersion != value.update.latestVersion
        }

    suspend fun refresh(force: Boolean = false) {
        // The throttle interval comes from the payload currently held, so each fetched config sets
        // the next window.
        val pollIntervalSeconds = _payload.value.pollIntervalSeconds
        if (!force && !store.shouldRefresh(pollIntervalSeconds)) {
            return
        }

        runCatching {
            val raw = apiClient.getRaw(
                path = "/api/v1/app/config/",
                auth = false,
                query = mapOf(
                    "platform" to "android",
                    "app" to "merchant",
                    "app_version" to currentAppVersion(),
                    "install_id" to InstallIdStore.getOrCreate(appContext),
                ),
            )

            // Prefer the enveloped response; fall back to a bare payload body.
            runCatching {
                // A decode error, a null data or the exception thrown below makes getOrNull yield
                // null, so the bare-payload decode is tried next; if that also fails, onFailure
                // runs.
                val envelope = apiClient.json.decodeFromString(
                    ApiEnvelope.serializer(AppRemoteConfigPayloadDto.serializer()),
                    raw,
                )
                // Only an explicit false throws; a null success is accepted.
                if (envelope.success == false) {
                    throw ApiException(
                        statusCode = 400,
                        message = envelope.message ?: "请求失败",
                        body = raw,
                    )
                }
                envelope.data
            }.getOrNull() ?: apiClient.json.decodeFromString(
                AppRemoteConfigPayloadDto.serializer(),
                raw,
            )
        }.onSuccess { dto ->
            _payload.value = dto
            // The cache is written only after a decode succeeds.
            store.save(dto)
        }.onFailure {
            // With no cached copy, the current value, possibly the fallback, stays as it is.
            store.loadCached()?.let { _payload.value = it }
        }
    }

    fun dismissSoftUpdate() {
        val latest = _payload.value.update.latestVersion
        // The dismissal covers only the version held at call time.
        dismissedSoftLatestVersion = latest
        store.markSoftUpdateDismissed(latest)
    }

    private fun fallbackPayload(): AppRemoteConfigPayloadDto {
        return AppRemoteConfigPayloadDto.fallback(currentAppVersion())
    }

    private fun currentAppVersion(): String {
        return runCatching {
            // A lookup failure or a blank versionName both give "0.0.0".
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
                ?.takeIf { it.isNotBlank() }
                ?: "0.0.0"
        }.getOrDefault("0.0.0")
    }

    companion object {
        /**
         * The unlocked read returns an existing instance; the second check inside synchronized
         * stops two threads from each creating one.
         */
        @Volatile
        private var instance: AppRemoteConfigController? = null

        /**
         * Once an instance exists, the arguments of later calls are ignored.
         */
        fun get(context: Context, apiClient: ApiClient): AppRemoteConfigController {
            return instance ?: synchronized(this) {
                instance ?: AppRemoteConfigController(
                    context = context.applicationContext,
                    apiClient = apiClient,
                ).also { instance = it }
            }
        }
    }
}
