/*
 * Carries front-desk handover counts decoded from JSON, each zero when its key is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * confirmed and arrived need no SerialName because their property names match their JSON keys.
 */
@Serializable
data class FrontdeskHandover(
    @SerialName("pending_confirm") val pendingConfirm: Int = 0,
    val confirmed: Int = 0,
    val arrived: Int = 0,
    @SerialName("completed_today") val completedToday: Int = 0
)
