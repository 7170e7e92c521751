/*
 * Serializable email settings; a missing enabled key decodes as false, and a missing notify_emails
 * key decodes as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailSettingsPayload(
    val enabled: Boolean = false,
    @SerialName("notify_emails") val notifyEmails: List<String>? = null
)
