/*
 * Holds one merchant store's id, name, role and flags, mapped from snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as 0, empty or false.
 */
@Serializable
data class MerchantStoreSummary(
    @SerialName("merchant_id") val merchantId: Int = 0,
    @SerialName("merchant_name") val merchantName: String = "",
    val role: String = "",
    @SerialName("role_label") val roleLabel: String = "",
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("is_current") val isCurrent: Boolean = false,
)
