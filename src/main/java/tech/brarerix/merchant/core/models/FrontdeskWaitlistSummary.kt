/*
 * Serializable counts of waitlist entries by status, each defaulting to zero when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key can_convert fills canConvert.
 */
@Serializable
data class FrontdeskWaitlistSummary(
    val pending: Int = 0,
    val notified: Int = 0,
    @SerialName("can_convert") val canConvert: Int = 0,
)
