package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Satu entri waitlist; semua field opsional dengan default agar payload parsial tetap bisa di-parse.
@Serializable
data class WaitlistEntry(
    val id: Int = 0,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("preferred_when_label") val preferredWhenLabel: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    val status: String? = null,
    @SerialName("status_display") val statusDisplay: String? = null,
    val note: String? = null,
    @SerialName("can_convert") val canConvert: Boolean? = null,
)
