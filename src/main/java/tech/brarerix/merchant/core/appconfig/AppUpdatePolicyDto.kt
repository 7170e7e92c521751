package tech.brarerix.merchant.core.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode as no update with empty text.
 */
@Serializable
data class AppUpdatePolicyDto(
    @SerialName("latest_version")
    val latestVersion: String = "",
    @SerialName("store_url")
    val storeUrl: String = "",
    @SerialName("update_required")
    val updateRequired: Boolean = false,
    @SerialName("soft_update_available")
    val softUpdateAvailable: Boolean = false,
    val title: String = "",
    val message: String = "",
)
