/*
 * Wraps optional notification preferences as the serializable body of a preferences patch.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantPreferencesPatchBody(
    val notifications: MerchantNotificationPreferences? = null,
)
