/*
 * Caches the last fetched config payload as JSON in private SharedPreferences and tracks when it
 * was saved, so callers can decide whether to fetch again. save stores the payload and timestamp
 * in one edit, which is what shouldRefresh measures against. It also remembers which latest
 * version had its soft update prompt dismissed.
 */
package tech.brarerix.merchant.core.appconfig

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AppRemoteConfigStore(
    context: Context,
    private val json: Json = Json {
        /**
         * Lets cached JSON that has keys the DTO lacks still decode.
         */
        ignoreUnknownKeys = true
        isLenient = true
    },
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save(payload: AppRemoteConfigPayloadDto) {
        prefs.edit()
            .putString(KEY_PAYLOAD, json.encodeToString(payload))
            .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
            .apply()
    }

    fun loadCached(): AppRemoteConfigPayloadDto? {
        val raw = prefs.getString(KEY_PAYLOAD, null) ?: return null
        // A corrupt or incompatible cached string yields null instead of throwing.
        return runCatching { json.decodeFromString<AppRemoteConfigPayloadDto>(raw) }.getOrNull()
    }

    fun lastFetchedAt(): Long = prefs.getLong(KEY_FETCHED_AT, 0L)

    fun shouldRefresh(pollIntervalSeconds: Int): Boolean {
        val last = lastFetchedAt()
        // Zero means no save has happened, so a fetch is due at once.
        if (last <= 0L) return true
        val age = System.currentTimeMillis() - last
        // Interval is floored at 60 s: 30 gives 60000 ms, 300 gives 300000 ms; the Long multiplier
        // keeps the product from overflowing Int.
        return age >= pollIntervalSeconds.coerceAtLeast(60) * 1000L
    }

    fun softDismissedLatestVersion(): String? = prefs.getString(KEY_SOFT_DISMISSED, null)

    // Overwrites any earlier dismissed version, so only the most recent one is kept.
    fun markSoftUpdateDismissed(latestVersion: String) {
        prefs.edit().putString(KEY_SOFT_DISMISSED, latestVersion).apply()
    }

    companion object {
        private const val PREFS = "merchant_app_remote_config"
        private const val KEY_PAYLOAD = "payload"
        private const val KEY_FETCHED_AT = "fetched_at"
        private const val KEY_SOFT_DISMISSED = "soft_dismissed_latest"
    }
}
