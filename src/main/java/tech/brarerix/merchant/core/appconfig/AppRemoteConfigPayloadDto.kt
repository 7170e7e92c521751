/*
 * Describes the remote config payload decoded with kotlinx.serialization, with a default for every
 * field so any missing JSON key falls back to it. The companion builds a local payload for when no
 * fetched one is available.
 */
package tech.brarerix.merchant.core.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppRemoteConfigPayloadDto(
    val version: String = "1",
    @SerialName("poll_interval_seconds")
    val pollIntervalSeconds: Int = 300,
    val platform: String = "android",
    val app: String = "merchant",
    @SerialName("app_version")
    val appVersion: String = "",
    val update: AppUpdatePolicyDto = AppUpdatePolicyDto(),
    val maintenance: AppMaintenancePolicyDto = AppMaintenancePolicyDto(),
) {
    companion object {
        const val DEFAULT_STORE_URL = "https://store.example/download/"

        /**
         * Sets latestVersion to the given appVersion and uses the default store URL; every other
         * field keeps its default.
         */
        fun fallback(appVersion: String): AppRemoteConfigPayloadDto = AppRemoteConfigPayloadDto(
            appVersion = appVersion,
            update = AppUpdatePolicyDto(
                latestVersion = appVersion,
                storeUrl = DEFAULT_STORE_URL,
            ),
        )
    }
}
