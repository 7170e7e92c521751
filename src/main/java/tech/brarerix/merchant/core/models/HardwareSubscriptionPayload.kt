/*
 * Holds subscription and hardware-pairing state decoded with kotlinx.serialization, mapping
 * snake_case JSON keys onto Kotlin properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes: absent day counts
 * become zero, absent flags false, and absent strings null.
 */
@Serializable
data class HardwareSubscriptionPayload(
    val status: String? = null,
    @SerialName("access_active") val accessActive: Boolean = false,
    @SerialName("trial_days_left") val trialDaysLeft: Int = 0,
    @SerialName("paid_days_left") val paidDaysLeft: Int = 0,
    @SerialName("paid_through") val paidThrough: String? = null,
    @SerialName("has_paired_hardware") val hasPairedHardware: Boolean = false,
    @SerialName("billing_hint") val billingHint: String? = null,
    @SerialName("support_phone") val supportPhone: String? = null
)
