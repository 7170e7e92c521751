/*
 * Holds optional notification preferences and a synced flag, each defaulting to null when absent
 * from serialized input.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantPreferencesPayload(
    val notifications: MerchantNotificationPreferences? = null,
    val synced: Boolean? = null,
)
