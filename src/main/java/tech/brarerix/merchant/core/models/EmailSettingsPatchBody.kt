/*
 * Serializable body whose fields are all optional: missing JSON keys decode to null, and
 * notify_emails maps to notifyEmails.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailSettingsPatchBody(
    val enabled: Boolean? = null,
    @SerialName("notify_emails") val notifyEmails: List<String>? = null
)
