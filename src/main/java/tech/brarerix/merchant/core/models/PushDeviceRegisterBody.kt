/*
 * Serializable request body for registering a device for push notifications, sent with snake_case
 * JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the token and bundle id are required; platform defaults to android, and the rest default to
 * null.
 */
@Serializable
data class PushDeviceRegisterBody(
    @SerialName("device_token") val deviceToken: String,
    val platform: String = "android",
    @SerialName("bundle_id") val bundleId: String,
    @SerialName("app_version") val appVersion: String? = null,
    val locale: String? = null,
    @SerialName("install_id") val installId: String? = null,
)
