/*
 * Serializable waitlist update body; status and merchant_note both default to null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaitlistPatchBody(
    val status: String? = null,
    @SerialName("merchant_note") val merchantNote: String? = null,
)
